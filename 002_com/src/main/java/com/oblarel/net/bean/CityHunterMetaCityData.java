/*
 * City-picker bean holding a list of CityWithStyle entries and a list of CityHunterMetaCountry
 * entries. fastjson fills these from "hot_city_list" and "all_city_list". As a Parcelable it can
 * be passed between Android components, with both lists written and read back in a fixed order.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class CityHunterMetaCityData implements Parcelable {

    @JSONField(name = "hot_city_list")
    private ArrayList<CityWithStyle> hotCityList;

    @JSONField(name = "all_city_list")
    private ArrayList<CityHunterMetaCountry> allCityList;

    /**
     * Starting both lists empty means a JSON payload missing either key still leaves non-null
     * lists.
     */
    public CityHunterMetaCityData() {
        hotCityList = new ArrayList<>();
        allCityList = new ArrayList<>();
    }

    /**
     * Reads in the order writeToParcel writes, the hot list first and then the full list; changing
     * the order on only one side would misread the parcel.
     */
    protected CityHunterMetaCityData(Parcel in) {
        hotCityList = in.createTypedArrayList(CityWithStyle.CREATOR);
        allCityList = in.createTypedArrayList(CityHunterMetaCountry.CREATOR);
    }

    public static final Creator<CityHunterMetaCityData> CREATOR = new Creator<CityHunterMetaCityData>() {
        @Override
        public CityHunterMetaCityData createFromParcel(Parcel in) {
            return new CityHunterMetaCityData(in);
        }

        @Override
        public CityHunterMetaCityData[] newArray(int size) {
            return new CityHunterMetaCityData[size];
        }
    };

    public ArrayList<CityWithStyle> getHotCityList() {
        return hotCityList;
    }

    public void setHotCityList(ArrayList<CityWithStyle> hotCityList) {
        this.hotCityList = hotCityList;
    }

    public ArrayList<CityHunterMetaCountry> getAllCityList() {
        return allCityList;
    }

    public void setAllCityList(ArrayList<CityHunterMetaCountry> allCityList) {
        this.allCityList = allCityList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null, so a list set to null comes back as null after the round trip.
        dest.writeTypedList(hotCityList);
        dest.writeTypedList(allCityList);
    }
}
