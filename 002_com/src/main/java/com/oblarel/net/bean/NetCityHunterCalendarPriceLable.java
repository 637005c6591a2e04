/*
 * Represents one calendar price label. It can be passed as a Parcelable, serialized, and
 * shallow-copied with clone.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetCityHunterCalendarPriceLable implements Parcelable, Cloneable, java.io.Serializable {
    public long id;
    /**
     * Starts at -1 and name starts as an empty string, so a label that was never filled still has
     * non-null values.
     */
    public double price = -1;
    public String name = "";
    public boolean is_linked_date;

    /**
     * is_linked_date, isNewAdd and isSelected are not written to the parcel, so a copy rebuilt
     * from a parcel has all three set to false.
     */
    public boolean isNewAdd;
    public boolean isSelected;

    public NetCityHunterCalendarPriceLable() {
    }

    /**
     * Reads id, price and name in the same order writeToParcel writes them.
     */
    protected NetCityHunterCalendarPriceLable(Parcel in) {
        id = in.readLong();
        price = in.readDouble();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeDouble(price);
        dest.writeString(name);
    }

    public static final Creator<NetCityHunterCalendarPriceLable> CREATOR = new Creator<NetCityHunterCalendarPriceLable>() {
        @Override
        public NetCityHunterCalendarPriceLable createFromParcel(Parcel in) {
            return new NetCityHunterCalendarPriceLable(in);
        }

        @Override
        public NetCityHunterCalendarPriceLable[] newArray(int size) {
            return new NetCityHunterCalendarPriceLable[size];
        }
    };

    /**
     * super.clone copies every field, including the flags above. Strings are shared, which is
     * harmless because they are immutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
