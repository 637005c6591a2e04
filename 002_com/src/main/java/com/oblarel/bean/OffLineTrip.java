package com.oblarel.bean;

public class OffLineTrip {
    public long netId;
    public String cover;
    public int days;
    public long lastModified;
    public int mileages;
    public String name;
    public int recommendations;
    public long startTime;
    public int tracks;
    public String tracksJson;
    public long trivialLastModified;
    public boolean downEnd;
    public long id;
    public String json;
    public int dayCount;
    public int mileage;
    public String tripName;
    public long tripId;
    public long dateAdded;
    public int trackCount;
    public long localModified;
    public int state;
    public int status;
    public String wayPoints;
    public long savedTime;
}
