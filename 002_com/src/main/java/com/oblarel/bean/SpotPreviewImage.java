/*
 * Holds one image entry of a spot preview: its coordinates, description, local source and target
 * paths, remote address, URL and keys, thumbnail id, pixel size, and check, local and last flags,
 * all exposed through getters and setters. The no-argument constructor sets the shared
 * ISpotPreviewItem type to 2. writeToParcel and the Parcel constructor carry the fields in one
 * fixed order after the base class's own data. A field added to one of them must be added to the
 * other at the same position.
 */
package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpotPreviewImage extends ISpotPreviewItem implements Parcelable {

    // 坐标数据
    private double latitude;
    private double longitude;
    // 图片描述
    private String imgDescription;
    // 图片地址
    private String surcePath;
    private String targetPath;
    // 远程地址
    private String remotePaht;
    // 创建时间
    private long createdTime;
    private String remoteUrl;
    private String photoKey;
    private String detailId;
    /**
     * Not part of the parcel, so an instance rebuilt by the Parcel constructor always has isLast
     * false.
     */
    private boolean isLast;
    private boolean check;
    private long mThumbnailId;

    private String mQiNiuKey;
    private boolean isLocalImage;
    private int imageWidth;
    private int iamgeHeigh;

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getIamgeHeigh() {
        return iamgeHeigh;
    }

    public void setIamgeHeigh(int iamgeHeigh) {
        this.iamgeHeigh = iamgeHeigh;
    }

    public boolean isLocalImage() {
        return isLocalImage;
    }

    public void setLocalImage(boolean isLocalImage) {
        this.isLocalImage = isLocalImage;
    }

    public String getQiNiuKey() {
        return mQiNiuKey;
    }

    public void setQiNiuKey(String key) {
        mQiNiuKey = key;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getPhotoKey() {
        return photoKey;
    }

    public void setPhotoKey(String photoKey) {
        this.photoKey = photoKey;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public long getmThumbnailId() {
        return mThumbnailId;
    }

    public void setmThumbnailId(long mThumbnailId) {
        this.mThumbnailId = mThumbnailId;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public SpotPreviewImage() {
        super();
        // Type 2 marks the image kind; SpotPreviewPoi sets 0 on the same base field.
        this.setType(2);
    }

    /**
     * Restores what writeToParcel wrote, starting with the base class's data through super(in). It
     * does not read the leading type int, so the parcel must already be past that int when this
     * runs.
     */
    public SpotPreviewImage(Parcel in) {
        super(in);

        // Each read mirrors one write in writeToParcel, in the same order and width. A single
        // mismatch shifts every later value, for example a double read where a string was written.
        latitude = in.readDouble();
        longitude = in.readDouble();
        imgDescription = in.readString();
        surcePath = in.readString();
        targetPath = in.readString();
        remotePaht = in.readString();
        createdTime = in.readLong();
        // A byte of 0 gives false and any other byte gives true; writeToParcel only ever writes 1
        // or 0.
        check = in.readByte() == 0 ? false : true;
        mThumbnailId = in.readLong();
        remoteUrl = in.readString();
        photoKey = in.readString();
        detailId = in.readString();
        mQiNiuKey = in.readString();
        isLocalImage = in.readByte() == 0 ? false : true;
        imageWidth = in.readInt();
        iamgeHeigh = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type int goes out before the base data, one position ahead of where the Parcel
        // constructor starts reading.
        dest.writeInt(type);
        super.writeToParcel(dest, flags);

        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(imgDescription);
        dest.writeString(surcePath);
        dest.writeString(targetPath);
        dest.writeString(remotePaht);
        dest.writeLong(createdTime);
        dest.writeByte((byte) (check ? 1 : 0));
        dest.writeLong(mThumbnailId);
        dest.writeString(remoteUrl);
        dest.writeString(photoKey);
        dest.writeString(detailId);
        dest.writeString(mQiNiuKey);
        dest.writeByte((byte) (isLocalImage ? 1 : 0));
        dest.writeInt(imageWidth);
        dest.writeInt(iamgeHeigh);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getImgDescription() {
        return imgDescription;
    }

    public void setImgDescription(String imgDescription) {
        this.imgDescription = imgDescription;
    }

    public String getSurcePath() {
        return surcePath;
    }

    public void setSurcePath(String surcePath) {
        this.surcePath = surcePath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getRemotePaht() {
        return remotePaht;
    }

    public void setRemotePaht(String remotePaht) {
        this.remotePaht = remotePaht;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
