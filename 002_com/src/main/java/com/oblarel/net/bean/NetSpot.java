/*
 * One spot that is read from JSON and passed between Android components as a Parcelable.
 * @JSONField annotations bind fields to JSON keys such as poi, region, spot_id, text and user.
 * writeToParcel and the Parcel constructor carry a fixed subset of fields in a fixed order.
 * CREATOR is how Android rebuilds the object from a parcel, and it does so by calling the Parcel
 * constructor.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.oblarel.tempt.spot.SpotCenterBean;
import com.oblarel.tempt.spot.SpotPoiBean;

public class NetSpot implements Parcelable {
    @JSONField(name = "poi")
    private NetPoi spotPoiBean;
    @JSONField(name = "region")
    private SpotCenterBean spotCenterBean;
    @JSONField(name = "cover_image")
    public String coverImage;
    public String coverImage640;
    private String shareUrl;
    @JSONField(name = "spot_id")
    private long spotId;
    private boolean isLiked;
    @JSONField(name = "text")
    private String text;

    @JSONField(name = "user")
    private NetUser netUser;

    @JSONField(name = "index_title")
    private String indexTitle;

    @JSONField(name = "index_cover")
    private String indexCover;

    @JSONField(name = "location_alias")
    private String locationAlias;

    public NetSpot() {
        super();
    }

    /**
     * Reads values in the exact order writeToParcel wrote them: two parcelables, three strings,
     * then a long. A Parcel stores values without field names, so reordering either side shifts
     * every later value. Fields that are not written, such as text, netUser, isLiked and the index
     * and alias fields, keep their defaults of null or false.
     */
    public NetSpot(Parcel in) {
        spotPoiBean = in.readParcelable(SpotPoiBean.class.getClassLoader());
        spotCenterBean = in.readParcelable(SpotCenterBean.class.getClassLoader());
        coverImage = in.readString();
        coverImage640 = in.readString();
        shareUrl = in.readString();
        spotId = in.readLong();

    }

    /**
     * Android rebuilds NetSpot objects and arrays through this public static field, which must be
     * named CREATOR; newArray returns an array of the given size filled with null.
     */
    public static final Creator<NetSpot> CREATOR = new Creator<NetSpot>() {
        @Override
        public NetSpot createFromParcel(Parcel in) {
            return new NetSpot(in);
        }

        @Override
        public NetSpot[] newArray(int size) {
            return new NetSpot[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads, and passes flags on to the two nested
     * parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(spotPoiBean, flags);
        dest.writeParcelable(spotCenterBean, flags);
        dest.writeString(coverImage);
        dest.writeString(coverImage640);
        dest.writeString(shareUrl);
        dest.writeLong(spotId);

    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCoverImage640() {
        return coverImage640;
    }

    public void setCoverImage640(String coverImage640) {
        this.coverImage640 = coverImage640;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public long getSpotId() {
        return spotId;
    }

    public void setSpotId(long spotId) {
        this.spotId = spotId;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SpotCenterBean getSpotCenterBean() {
        return spotCenterBean;
    }

    public void setSpotCenterBean(SpotCenterBean spotCenterBean) {
        this.spotCenterBean = spotCenterBean;
    }

    public NetPoi getSpotPoiBean() {
        return spotPoiBean;
    }

    public void setSpotPoiBean(NetPoi spotPoiBean) {
        this.spotPoiBean = spotPoiBean;
    }

    public NetUser getNetUser() {
        return netUser;
    }

    public void setNetUser(NetUser netUser) {
        this.netUser = netUser;
    }

    public String getIndexTitle() {
        return indexTitle;
    }

    public void setIndexTitle(String indexTitle) {
        this.indexTitle = indexTitle;
    }

    public String getIndexCover() {
        return indexCover;
    }

    public void setIndexCover(String indexCover) {
        this.indexCover = indexCover;
    }

    public String getLocationAlias() {
        return locationAlias;
    }

    public void setLocationAlias(String locationAlias) {
        this.locationAlias = locationAlias;
    }

}
