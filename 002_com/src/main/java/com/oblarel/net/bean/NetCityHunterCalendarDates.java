package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A run of days, "yyyy-MM-dd" to "yyyy-MM-dd". Lists of it travel between the price screens as
 * extras (put as a Serializable list, read as a Parcelable one).
 */
public class NetCityHunterCalendarDates implements Parcelable, Serializable {
    public String start;
    public String end;

    public NetCityHunterCalendarDates() {
    }

    protected NetCityHunterCalendarDates(Parcel in) {
        start = in.readString();
        end = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(start);
        dest.writeString(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetCityHunterCalendarDates> CREATOR = new Creator<NetCityHunterCalendarDates>() {
        @Override
        public NetCityHunterCalendarDates createFromParcel(Parcel in) {
            return new NetCityHunterCalendarDates(in);
        }

        @Override
        public NetCityHunterCalendarDates[] newArray(int size) {
            return new NetCityHunterCalendarDates[size];
        }
    };
}
