/*
 * Carries one trip's data in public fields, plus accessors for some of them. To cross a Parcel,
 * writeToParcel turns the whole object into a single FastJson string and CREATOR parses that
 * string back into a new NetTrip. The nested netUser and the cities array therefore travel inside
 * the same text rather than as separate parcel entries.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

/**
 * A trip as the server gives it (BeanFactory fills it from the trip lists and details). It goes
 * through a Parcel as its JSON text.
 */
public class NetTrip implements Parcelable {
    public long id;
    public String name;
    public String description;
    public String coverImage;
    public String coverImage640;
    public String recommendCover;
    public String imagePath;
    public int privacySettings;
    public boolean wifiSync;
    public boolean isDefault;
    public long dateAdded;
    public long dateComplete;
    public long lastModified;
    public boolean last_modified_format;
    public String last_modified_text;
    public int version;
    public int dayCount;
    public String lastDay;
    public int device;
    public double mileage;
    public String country;
    public String province;
    public String city;
    public String[] cities;
    public String popularPlaceStr;
    public String indexTitle;
    public boolean isFeaturedTrip;
    public boolean isHotTrip;
    public double startLatitude;
    public double startLongitude;
    /**
     * Nested user; it is serialized inside the trip's JSON text, not through NetUser's own
     * Parcelable code.
     */
    public NetUser netUser;
    public int recommendations;
    public int comments;
    public int wayPoint;
    /**
     * spotCount and spot_count are separate fields, an int and a string; setting one leaves the
     * other as it was.
     */
    public int spotCount;
    public String spot_count;
    /**
     * These counts are held as strings, unlike the int counts above, so no arithmetic is done on
     * them here.
     */
    public String viewCount;
    public String likeCount;
    public String commentCount;
    public String collection;

    public static final Parcelable.Creator<NetTrip> CREATOR = new Parcelable.Creator<NetTrip>() {
        @Override
        public NetTrip createFromParcel(Parcel source) {
            // Reads the single string that writeToParcel writes; both sides must keep to exactly
            // one string, or parsing reads the wrong data.
            return JSON.parseObject(source.readString(), NetTrip.class);
        }

        @Override
        public NetTrip[] newArray(int size) {
            return new NetTrip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used; each call writes the object's entire current JSON text as one string.
        dest.writeString(JSON.toJSONString(this));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getPrivacySettings() {
        return privacySettings;
    }

    public void setPrivacySettings(int privacySettings) {
        this.privacySettings = privacySettings;
    }

    public boolean isWifiSync() {
        return wifiSync;
    }

    public void setWifiSync(boolean wifiSync) {
        this.wifiSync = wifiSync;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getVersion() {
        return version;
    }

    public String getSpot_count() {
        return spot_count;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public int getRecommendations() {
        return recommendations;
    }
}
