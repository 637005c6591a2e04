package com.oblarel.bean;

/**
 * A located point: raw and Mars (GCJ-02) coordinates, and the place names found for it.
 */
public class Location {
    public double latitude;
    public double longitude;
    public double marsLatitude;
    public double marsLongitude;
    public String country;
    public String province;
    public String city;

    /**
     * 2000 marks a coordinate that wasn't found.
     */
    public boolean isInvalid() {
        return latitude == 2000 || longitude == 2000;
    }
}
