/*
 * Carries a small header configuration (two URLs, two ints and a title) that can be passed between
 * Android components. Fields are public and have no annotations, so JSON fills them by field name.
 * writeToParcel and the Parcel constructor must stay in the same five-field order.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetCityHunterConfig implements Parcelable{

    public String url;
    public String sub_url;
    public int left;
    public int right;
    public String head_title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(sub_url);
        dest.writeInt(left);
        dest.writeInt(right);
        dest.writeString(head_title);
    }

    public NetCityHunterConfig() {
    }

    /**
     * Public, unlike the protected constructors in the sibling classes. Reading out of order would
     * put an int slot into a string field.
     */
    public NetCityHunterConfig(Parcel in) {
        url = in.readString();
        sub_url = in.readString();
        left = in.readInt();
        right = in.readInt();
        head_title = in.readString();
    }


    /**
     * Android resolves this field by name when it unparcels the object.
     */
    public static final Parcelable.Creator<NetCityHunterConfig> CREATOR = new Parcelable.Creator<NetCityHunterConfig>() {
        public NetCityHunterConfig createFromParcel(Parcel source) {
            return new NetCityHunterConfig(source);
        }

        public NetCityHunterConfig[] newArray(int size) {
            return new NetCityHunterConfig[size];
        }
    };
}
