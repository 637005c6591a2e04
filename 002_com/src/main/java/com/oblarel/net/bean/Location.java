/*
 * Holds a position as two coordinate pairs plus country, province and city names.
 */
package com.oblarel.net.bean;

public class Location {
    public double lat;
    public double lon;
    public double marsLat;
    public double marsLon;
    public String countryCode;
    public String province;
    public String city;
    public String countryName;

    /**
     * Returns true if any one of the four coordinates equals exactly 2000. For example, lat 31.2
     * with lon 2000 gives true.
     */
    public final boolean isNoLocation(){
        return lat==2000||lon==2000||marsLat==2000||marsLon==2000;
    }
}
