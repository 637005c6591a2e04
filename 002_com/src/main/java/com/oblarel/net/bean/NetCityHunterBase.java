package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The envelope of the city hunter answers, {"status", "message", "data"}; status 0 means success
 * and message says what went wrong otherwise. Screens hand it on as an extra, so it is
 * Parcelable; its data crosses the parcel when it is Parcelable or Serializable.
 */
public class NetCityHunterBase<T> implements Parcelable {
    public int status;
    public String message;
    public T data;

    public NetCityHunterBase() {
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    @SuppressWarnings("unchecked")
    protected NetCityHunterBase(Parcel in) {
        status = in.readInt();
        message = in.readString();
        data = (T) in.readValue(NetCityHunterBase.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeValue(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetCityHunterBase> CREATOR = new Creator<NetCityHunterBase>() {
        @Override
        public NetCityHunterBase createFromParcel(Parcel in) {
            return new NetCityHunterBase(in);
        }

        @Override
        public NetCityHunterBase[] newArray(int size) {
            return new NetCityHunterBase[size];
        }
    };
}
