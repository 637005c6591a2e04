/*
 * Metadata holder whose public fields are named like JSON keys; the constructor starts the three
 * lists empty, while city_data stays null until assigned.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

public class CityHunterMetaDatas {
    public CityHunterMetaCityDataContainer city_data;
    public ArrayList<NetCityHunterInfo> sort_data;
    public ArrayList<String> date_data;
    public ArrayList<NetCityHunterInfo> tag_data;

    public CityHunterMetaDatas() {
        sort_data = new ArrayList<NetCityHunterInfo>();
        date_data = new ArrayList<String>();
        tag_data = new ArrayList<NetCityHunterInfo>();
    }
}
