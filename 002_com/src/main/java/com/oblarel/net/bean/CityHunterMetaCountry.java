/*
 * Holds a country name and its city list, and passes both through a Parcel as a string followed by
 * a typed list of CityWithStyle.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A country of the city filter and its cities.
 */
public class CityHunterMetaCountry implements Parcelable {
    public String name;
    /**
     * Starts as an empty list for the no-argument constructor; the Parcel constructor replaces it
     * with whatever list was written.
     */
    public List<CityWithStyle> children = new ArrayList<>();

    public CityHunterMetaCountry() {
    }

    protected CityHunterMetaCountry(Parcel in) {
        name = in.readString();
        // Must read the name before the list, as writeToParcel writes them; a list written as null
        // comes back null, not empty.
        children = in.createTypedArrayList(CityWithStyle.CREATOR);
    }

    public static final Parcelable.Creator<CityHunterMetaCountry> CREATOR = new Parcelable.Creator<CityHunterMetaCountry>() {
        @Override
        public CityHunterMetaCountry createFromParcel(Parcel source) {
            return new CityHunterMetaCountry(source);
        }

        @Override
        public CityHunterMetaCountry[] newArray(int size) {
            return new CityHunterMetaCountry[size];
        }
    };

    public String getName() {
        return name;
    }

    public List<CityWithStyle> getChildren() {
        return children;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(children);
    }
}
