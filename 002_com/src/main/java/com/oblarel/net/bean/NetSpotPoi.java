/*
 * Groups places by type: each item holds a type string, a count and a list of NetPoi. The TYPE_
 * constants are strings, and cities is not numeric, so compare them with equals.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetSpotPoi {

    public static final String TYPE_ALL = "0";

    public static final String TYPE_RESTAURANTS = "5";

    public static final String TYPE_SHOPS = "6";

    public static final String TYPE_HOTELS = "10";

    public static final String TYPE_SPOTS = "11";

    public static final String TYPE_EXPERIENCE = "21";

    public static final String TYPE_CITIES = "cities";

    public List<NetSpotPoiItem> item;

    public static class NetSpotPoiItem {

        public String type;

        public int poisCount;

        public List<NetPoi> pois;

    }

}
