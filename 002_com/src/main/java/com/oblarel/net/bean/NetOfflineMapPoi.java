package com.oblarel.net.bean;

/**
 * A POI of an offline route map.
 */
public class NetOfflineMapPoi {
    public double longitude;
    public double latitude;
    public String name;
    public String description;
    public String imagePath;
    public int category;
    public String type;
    public long id;
    public int beenCount;
    public int wishToGoCount;
}
