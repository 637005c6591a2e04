/*
 * Holds one is_editable flag, bound from JSON by fastjson and carried across an Android Parcel as
 * a single byte. The getter and setter reach the private field.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * "is_editable": true,
 */
public class NetEditTravelDate implements Parcelable {

    public static final Creator<NetEditTravelDate> CREATOR = new Creator<NetEditTravelDate>() {
        @Override
        public NetEditTravelDate createFromParcel(Parcel in) {
            return new NetEditTravelDate(in);
        }

        @Override
        public NetEditTravelDate[] newArray(int size) {
            return new NetEditTravelDate[size];
        }
    };
    /**
     * The JSONField name binds the key is_editable to this private field.
     */
    @JSONField(name = "is_editable")
    private boolean isEditable;

    public NetEditTravelDate(Parcel in) {
        // Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
        isEditable = in.readByte() != 0;
    }

    public NetEditTravelDate() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEditable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }
}
