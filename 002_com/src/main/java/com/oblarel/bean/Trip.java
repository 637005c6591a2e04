/*
 * Holds one trip as public fields: type, title and cover, timestamps, point and max coordinates,
 * photo count, and privacy and state flags. A second group holds ids, place names, start and end
 * data, and upload status. Parcelling goes through fastjson: writeToParcel stores the object as
 * one JSON string, and CREATOR turns that string back into a Trip. The Parcel constructor instead
 * reads a fixed binary layout, which CREATOR does not use.
 */
package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

public class Trip implements Parcelable {

    public int tripType;
    public String title = "";
    public String coverUrl = "";
    public int version;
    public long createdTime;
    public long modifiedTime;
    public long lastSyncTime;
    public double latitude;
    public double longitude;
    public double maxLatitude;
    public double maxLongitude;
    public int photoCount;
    public boolean isPublic;
    public boolean isSynced;
    public int privacy;
    public boolean isLiked;
    public boolean isDefault;
    public boolean isHidden;
    public int sortOrder;

    /**
     * Not a parameter of the long constructor; it is set only by direct assignment, by the Parcel
     * constructor or by JSON.
     */
    public boolean isDeleted;

    /**
     * createFromParcel and newArray delegate to the two helpers below; nothing here calls the
     * Trip(Parcel) constructor.
     */
    public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator() {
        @Override
        public Trip createFromParcel(Parcel parcel) {
            return parseTrip(parcel);
        }

        @Override
        public Trip[] newArray(int i) {
            return newTripArray(i);
        }

        public Trip parseTrip(Parcel in) {
            // The whole trip comes from this one string, so the parcel must hold exactly the text
            // writeToParcel wrote at this position.
            return JSON.parseObject(in.readString(), Trip.class);
        }

        public Trip[] newTripArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new Trip[size];
        }
    };

    public Trip() {
    }

    /**
     * Reads the older parcel layout; writeToParcel now writes JSON. Longitude is read before
     * latitude, for both the point and the max pair. Only a byte of exactly 1 reads as true.
     */
    public Trip(Parcel in) {
        tripType = in.readInt();
        title = in.readString();
        coverUrl = in.readString();
        version = in.readInt();
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        longitude = in.readDouble();
        latitude = in.readDouble();
        maxLongitude = in.readDouble();
        maxLatitude = in.readDouble();
        photoCount = in.readInt();
        isPublic = 1 == in.readByte() ? true : false;
        isSynced = 1 == in.readByte() ? true : false;
        privacy = in.readInt();
        isLiked = 1 == in.readByte() ? true : false;
        isDefault = 1 == in.readByte() ? true : false;
        isDeleted = 1 == in.readByte() ? true : false;
        isHidden = 1 == in.readByte() ? true : false;
        lastSyncTime = in.readLong();
        sortOrder = in.readInt();
    }

    /**
     * Sets the first group of fields. isDeleted and every field from id onward keep their
     * defaults: false, 0, null, or an empty string for cover and name.
     */
    public Trip(int tripType, String title, String coverUrl, int version, long createdTime,
                long modifiedTime, double latitude, double longitude, double maxLatitude,
                double maxLongitude, int photoCount, boolean isPublic, boolean isSynced,
                int privacy, boolean isLiked, boolean isDefault, boolean isHidden,
                int sortOrder, long lastSyncTime) {
        this.tripType = tripType;
        this.title = title;
        this.coverUrl = coverUrl;
        this.version = version;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
        this.photoCount = photoCount;
        this.isPublic = isPublic;
        this.isSynced = isSynced;
        this.privacy = privacy;
        this.isLiked = isLiked;
        this.isDefault = isDefault;
        this.isHidden = isHidden;
        this.sortOrder = sortOrder;
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * The parcel holds the trip's JSON text, so every field below travels.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    @Override
    public int describeContents() {
        // No file descriptors are involved, so no content flags are reported.
        return 0;
    }
    /**
     * From here down, fields reach a parcel only through the JSON path; the Parcel constructor
     * stops at sortOrder.
     */
    public int id;
    public boolean syncOnlyWifi;
    public boolean needUpload;
    public long netId;
    public String country;
    public String province;
    public String city;
    public boolean pendingEnd;
    public long endTime;
    public String cover = "";
    public boolean ended;
    public String name = "";
    public long startTime;
    public boolean modified;
    public double startLatitude;
    public double startLongitude;
    public double endLatitude;
    public double endLongitude;
    public boolean sinaBind;
    public boolean tencentBind;
    public int userId;
    public int status;
    public int uploadStatus;
    public double startMarsLatitude;
    public double startMarsLongitude;
    public String coverPhoto;
}
