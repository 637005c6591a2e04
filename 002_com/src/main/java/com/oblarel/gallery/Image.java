/*
 * Holds one photo's media-store data; ImageList fills the fields from its cursor and sets uri to
 * the media-store content Uri of the id. It is Parcelable, so a selection can travel in an Intent
 * or Bundle: writeToParcel and the Parcel constructor move the same nine fields in one fixed
 * order.
 */
package com.oblarel.gallery;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of the device's media store (or a remote photo by its url): its id, file path, size,
 * date taken, orientation and position.
 */
public class Image implements Parcelable {
    /**
     * Media-store row id; ImageFetcher asks the media store for a thumbnail only when it is
     * positive.
     */
    public long id;
    public String path;
    public Uri uri;
    public long dateTaken;
    public int orientation;
    public double latitude;
    public double longitude;
    public int width;
    public int height;
    /** A small copy for lists that show it directly; not parcelled. */
    public Bitmap thumbnail;

    public Image() {
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /**
     * getPath, getDataPath, getFilePath and getThumbnailPath all return the same path field.
     */
    public String getDataPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    /** The file the thumbnail is made from; ImageFetcher decodes it at thumbnail size. */
    public String getThumbnailPath() {
        return path;
    }

    public void setmDataPath(String path) {
        this.path = path;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field, since a Parcel
        // carries no names; adding a field means adding it at the same place in both.
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
        dest.writeLong(dateTaken);
        dest.writeInt(orientation);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    protected Image(Parcel in) {
        id = in.readLong();
        path = in.readString();
        // readParcelable needs the Uri class loader to rebuild the Uri; a uri written as null
        // comes back null.
        uri = in.readParcelable(Uri.class.getClassLoader());
        dateTaken = in.readLong();
        orientation = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
