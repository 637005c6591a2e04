/*
 * A place as public fields: ids, names, links, photo, trip and track ids, time added and
 * coordinates.
 */
package com.oblarel.net.bean;

public class NetPlace {
    public String contentType;
    public String id;
    public long trackId;
    public String cover;
    public String icon;
    public String name;
    public String slugUrl;
    public String type;
    public String url;
    public String photo;
    public long tripId;
    public long dateAdded;
    public double lat;
    public double lng;
}
