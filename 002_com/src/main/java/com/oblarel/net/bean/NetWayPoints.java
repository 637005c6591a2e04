/*
 * A trip summary with its owner, place names, counts by kind, timestamps, mileage, passports, an
 * ad and its days. It has no methods. cities is an array, netPassport is a List and days is an
 * ArrayList, so callers handle each form. comments is a long while the other counts are ints.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

public class NetWayPoints {

    public long id;

    public String tripName;

    public String description;

    public String cover;

    public NetUser user;

    public String province;

    public String city;

    public String country;

    public String[] cities;

    public int privacy;

    public boolean recommended;

    public int recommendations;

    public int waypoints;

    public int sightsCount;

    public int flightCount;

    public int mallCount;

    public int hotelCount;

    public int restaurantCount;

    public int trackCount;

    public int dayCount;

    public long comments;

    public int device;

    public long dateAdded;

    public long dateComplete;

    public long lastModified;

    public double mileage;

    public String trackpointsImage;

    public boolean wifiSync;

    public List<NetPassport> netPassport;

    public NetAd netAd;

    public ArrayList<NetDay> days;
}
