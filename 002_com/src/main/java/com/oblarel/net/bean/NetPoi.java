/*
 * Point-of-interest record that fastjson fills from JSON and that Android can pass between
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. Only part of the fields travel
 * through the parcel: tripId, distance, date_added, cover, wishToGoCount, visitedCount and sId
 * come back at their default values after unparceling. isChecked holds local selection state that
 * NetPois.checkPoi sets.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class NetPoi implements Parcelable {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "category")
    public int category;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "address")
    public String address;
    private String location_alias;
    private boolean is_hiding_location;
    public String tel;
    public String province;
    public double lat;
    public double lng;
    public double distance;
    public String city;
    public String country;
    public String fee;
    public String description;
    public String currency;
    public String time_open;
    public String time_closed;
    @JSONField(name = "spot_region")
    public String spot_region;
    public boolean verified;
    /**
     * An int, while the other id fields are long.
     */
    public int tripId;
    public long netId;
    public long date_added;
    public String cover;
    public int wishToGoCount;
    public int visitedCount;
    public String sId;
    public String sType;
    private boolean isChecked;

    public boolean isIs_hiding_location() {
        return is_hiding_location;
    }

    public void setIs_hiding_location(boolean is_hiding_location) {
        this.is_hiding_location = is_hiding_location;
    }

    public String getLocation_alias() {
        return location_alias;
    }

    public void setLocation_alias(String location_alias) {
        this.location_alias = location_alias;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public NetPoi() {
        super();
    }

    /**
     * Must read in the same sequence as writeToParcel, or every later value shifts. Booleans
     * arrive as bytes, where 1 means true and any other value false.
     */
    public NetPoi(Parcel in) {
        super();
        this.id = in.readLong();
        this.category = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
        this.tel = in.readString();
        this.province = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.city = in.readString();
        this.country = in.readString();
        this.spot_region = in.readString();
        this.fee = in.readString();
        this.description = in.readString();
        this.currency = in.readString();
        this.time_open = in.readString();
        this.time_closed = in.readString();
        this.verified = in.readByte() == 1;
        this.netId = in.readLong();
        this.sType = in.readString();
        is_hiding_location = in.readByte() == 1;
        isChecked = in.readByte() == 1;
        location_alias = in.readString();
    }

    /**
     * Leaves out location_alias, is_hiding_location and isChecked.
     */
    @Override
    public String toString() {
        return "NetPoi [id=" + id + ", category=" + category + ", name=" + name + ", address=" + address + ", tel="
                + tel + ", province=" + province + ", lat=" + lat + ", lng=" + lng + ", city=" + city + ", country="
                + country + ", fee=" + fee + ", description=" + description + ", currency=" + currency + ", time_open="
                + time_open + ", time_closed=" + time_closed + ", spot_region=" + spot_region + ", verified="
                + verified + ", tripId=" + tripId + ", netId=" + netId + ", date_added=" + date_added + ", cover="
                + cover + ", distance=" + distance + ", wishToGoCount=" + wishToGoCount + ", visitedCount="
                + visitedCount + ", sId=" + sId + ", sType=" + sType + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as one byte each, 1 for true and 0 for false, to match the
     * constructor's reads; the three private fields go last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.category);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.tel);
        dest.writeString(this.province);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.spot_region);
        dest.writeString(this.fee);
        dest.writeString(this.description);
        dest.writeString(this.currency);
        dest.writeString(this.time_open);
        dest.writeString(this.time_closed);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeLong(this.netId);
        dest.writeString(this.sType);
        dest.writeByte((byte) (is_hiding_location ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(location_alias);

    }

    /**
     * Lets Android rebuild NetPoi objects and arrays from a Parcel; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<NetPoi> CREATOR = new Parcelable.Creator<NetPoi>() {
        @Override
        public NetPoi createFromParcel(Parcel source) {
            return new NetPoi(source);
        }

        @Override
        public NetPoi[] newArray(int size) {
            return new NetPoi[size];
        }
    };
}
