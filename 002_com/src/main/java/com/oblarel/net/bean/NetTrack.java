/*
 * A single track entry: text, photo, place names, two coordinate pairs, counters, its author and
 * day-header data, sent through a Parcel field by field. writeToParcel and the Parcel constructor
 * must list the same fields in the same order, because a Parcel stores values without names.
 * CREATOR calls that constructor when Android rebuilds a track. toString prints most fields in one
 * line.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetTrack implements Parcelable {

    public long id;

    public long tripId;

    /**
     * Starts as an empty string, not null, so a new track parcels "" until a name is set.
     */
    public String tripName = "";

    public String text;

    public String photo;

    public String photoSmall;

    public String province;

    public String city;

    public String country;

    public int privacy;

    public boolean track;

    public int comments;

    public boolean recommended;

    public String localTime;

    public int recommendations;

    public int device;

    public long dateAdded;

    /**
     * Both coordinate pairs are kept side by side and both are parcelled, with the mars pair
     * written first.
     */
    public double marsLatitude, marsLongitude;

    public double latitude, longitude;

    public int photoWidth, photoHeight;

    public int shared;

    public String timeZone;

    /**
     * Starts as a new NetUser so it is not null on a freshly built track; the Parcel constructor
     * relies on this.
     */
    public NetUser user = new NetUser();

    public boolean isHeader;

    public int day;

    public String title;

    public String model;

    public NetPoi netpoi;

    public boolean lastTime;

    public NetTrack() {

    }

    public NetTrack(Parcel parcel) {
        id = parcel.readLong();
        tripId = parcel.readLong();
        tripName = parcel.readString();
        text = parcel.readString();
        photo = parcel.readString();
        photoSmall = parcel.readString();
        province = parcel.readString();
        city = parcel.readString();
        country = parcel.readString();
        privacy = parcel.readInt();
        // Booleans are read back as bytes, with 1 meaning true; the writer stores 1 or 0.
        track = parcel.readByte() == 1;
        comments = parcel.readInt();
        recommended = parcel.readByte() == 1;
        localTime = parcel.readString();
        recommendations = parcel.readInt();
        device = parcel.readInt();
        dateAdded = parcel.readLong();
        marsLatitude = parcel.readDouble();
        marsLongitude = parcel.readDouble();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        photoWidth = parcel.readInt();
        photoHeight = parcel.readInt();
        shared = parcel.readInt();
        // user.getClass() does not throw here because the field initializer has already set user
        // to a new NetUser before this body runs. readParcelable then replaces that value, and
        // returns null if null was written.
        user = parcel.readParcelable(user.getClass().getClassLoader());
        isHeader = parcel.readByte() == 1;
        day = parcel.readInt();
        title = parcel.readString();

    }

    @Override
    public String toString() {
        return "NetTrack [id=" + id + ", tripId=" + tripId + ", text=" + text
                + ", photo=" + photo + ", photoSmall=" + photoSmall
                + ", province=" + province + ", city=" + city + ", country="
                + country + ", privacy=" + privacy + ", track=" + track
                + ", comments=" + comments + ", recommended=" + recommended
                + ", localTime=" + localTime + ", recommendations="
                + recommendations + ", device=" + device + ", dateAdded="
                + dateAdded + ", marsLatitude=" + marsLatitude
                + ", marsLongitude=" + marsLongitude + ", latitude=" + latitude
                + ", longitude=" + longitude + ", user=" + user
                + ", isHeader=" + isHeader + ", day=" + day + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order mirrors the constructor: the longs id and tripId, seven strings, ints and
     * byte flags, dateAdded, four doubles, three ints, the user parcelable, then isHeader, day and
     * title.
     */
    @Override
    public void writeToParcel(Parcel p, int arg1) {
        p.writeLong(id);
        p.writeLong(tripId);
        p.writeString(tripName);
        p.writeString(text);
        p.writeString(photo);
        p.writeString(photoSmall);
        p.writeString(province);
        p.writeString(city);
        p.writeString(country);
        p.writeInt(privacy);
        p.writeByte((byte) (track ? 1 : 0));
        p.writeInt(comments);
        p.writeByte((byte) (recommended ? 1 : 0));
        p.writeString(localTime);
        p.writeInt(recommendations);
        p.writeInt(device);
        p.writeLong(dateAdded);
        p.writeDouble(marsLatitude);
        p.writeDouble(marsLongitude);
        p.writeDouble(latitude);
        p.writeDouble(longitude);
        p.writeInt(photoWidth);
        p.writeInt(photoHeight);
        p.writeInt(shared);
        p.writeParcelable(user, arg1);
        p.writeByte((byte) (isHeader ? 1 : 0));
        p.writeInt(day);
        p.writeString(title);
    }

    /**
     * Rebuilds tracks through the Parcel constructor; newArray returns an array of the given size
     * filled with null.
     */
    public static final Parcelable.Creator<NetTrack> CREATOR = new Parcelable.Creator<NetTrack>() {
        @Override
        public NetTrack createFromParcel(Parcel p) {
            return new NetTrack(p);
        }

        @Override
        public NetTrack[] newArray(int size) {
            return new NetTrack[size];
        }
    };
}
