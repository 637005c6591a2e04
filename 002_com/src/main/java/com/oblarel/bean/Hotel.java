package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.oblarel.net.bean.NetPoi;

/**
 * A hotel stay of a trip; the dates are in milliseconds. It goes through a Parcel as its JSON text.
 */
public class Hotel implements Parcelable {
    public long hotelId;
    public boolean hotelVerified;
    public String name;
    public long checkInDate;
    public long checkOutDate;
    public int tripId;
    public double fee;
    public String currency;
    public boolean needUpload;
    public long poiId;
    public long netId;
    public int id;
    public boolean isDeleted;
    public NetPoi poi;
    public long date;

    public static final Parcelable.Creator<Hotel> CREATOR = new Parcelable.Creator<Hotel>() {
        @Override
        public Hotel createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), Hotel.class);
        }

        @Override
        public Hotel[] newArray(int size) {
            return new Hotel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }
}
