package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The envelope of the city hunter answers, {"status", "message", "data"}; status 0 means success
 * and message says what went wrong otherwise. It goes through a Parcel when its data does
 * (a Parcelable data).
 */
public class NetCityHunterBase<T> implements Parcelable {
    public int status;
    public String message;
    public T data;

    public NetCityHunterBase() {
    }

    @SuppressWarnings("unchecked")
    protected NetCityHunterBase(Parcel in) {
        status = in.readInt();
        message = in.readString();
        data = (T) in.readValue(NetCityHunterBase.class.getClassLoader());
    }

    public static final Parcelable.Creator<NetCityHunterBase> CREATOR = new Parcelable.Creator<NetCityHunterBase>() {
        @Override
        public NetCityHunterBase createFromParcel(Parcel source) {
            return new NetCityHunterBase(source);
        }

        @Override
        public NetCityHunterBase[] newArray(int size) {
            return new NetCityHunterBase[size];
        }
    };

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeValue(data);
    }
}
