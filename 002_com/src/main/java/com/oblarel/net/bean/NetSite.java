/*
 * Plain record of one site: identity, text, contact, fee, location, counters and nested places,
 * tips and creator. It has no methods, so every rule about its values lives in the code that fills
 * it.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetSite {

    /**
     * The values 0, 1 and 2 of these constants match the codes noted beside hasBeenTo.
     */
    public static final int NOT_BEEN_TO = 0;

    public static final int BEET_TO_WAYPOINT = 1;

    public static final int BEET_TO = 2;

    public boolean verified;

    public String id;

    public String name;

    public String slugUrl;

    public boolean recommended;

    public String recommended_reason;

    public String icon;

    public String url;

    public String description;

    public String address;

    public String tel;

    public String fee;

    public String content;

    public String coverSmall;

    public int category;

    /**
     * lat and lng are plain doubles, so they stay 0.0 until set.
     */
    public double lat;

    public double lng;

    public String currency;

    public int hasBeenTo; // 0 for no, 1 for waypoint, 2 for beento

    public String type;

    public NetDestination.SkipObj city;

    public NetDestination.SkipObj country;

    public NetDestination.SkipObj province;

    public boolean wishedToGo;

    public double rating;

    public long wishToGoCount;

    public long visitedCount;

    public long ratingUsersCount;

    public long commentsCount;

    public List<NetPlace> netPlaces;

    public List<NetTip> netTips;

    public int tipsCount;

    public NetUser createUser;

    public double distance;
}
