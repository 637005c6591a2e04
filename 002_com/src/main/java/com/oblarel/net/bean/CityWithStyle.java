/*
 * A city name paired with a boolean flag, mapped by fastjson from "name" and "show_new_style" and
 * parcelable for passing between components.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class CityWithStyle implements Parcelable {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "show_new_style")
    private boolean showNewStyle;

    /**
     * Reads the name first and then the flag, the same order that writeToParcel uses.
     */
    protected CityWithStyle(Parcel in) {
        this.name = in.readString();
        this.showNewStyle = in.readByte() != 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowNewStyle(boolean showNewStyle) {
        this.showNewStyle = showNewStyle;
    }

    /**
     * A public no-arg constructor gives JSON parsing a way to create an instance and then fill it
     * through the setters.
     */
    public CityWithStyle() {

    } // do nothing

    public String getName() {
        return name;
    }

    public boolean isShowNewStyle() {
        return showNewStyle;
    }

    @Override
    public String toString() {
        return "CityWithStyle{" +
                "name='" + name + '\'' +
                ", showNewStyle=" + showNewStyle +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The boolean is written as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (this.showNewStyle ? 1 : 0));
    }

    public static final Parcelable.Creator<CityWithStyle> CREATOR = new Parcelable.Creator<CityWithStyle>() {
        @Override
        public CityWithStyle createFromParcel(Parcel source) {
            return new CityWithStyle(source);
        }

        @Override
        public CityWithStyle[] newArray(int size) {
            return new CityWithStyle[size];
        }
    };
}
