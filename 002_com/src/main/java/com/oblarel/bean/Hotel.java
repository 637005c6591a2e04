package com.oblarel.bean;

import com.oblarel.net.bean.NetPoi;

/**
 * A hotel stay of a trip; the dates are in milliseconds.
 */
public class Hotel {
    public long hotelId;
    public boolean hotelVerified;
    public String name;
    public long checkInDate;
    public long checkOutDate;
    public int tripId;
    public double fee;
    public String currency;
    public long hotelNetId;
    public boolean needUpload;
    public long poiId;
    public long netId;
    public String hotelName;
    public boolean verified;
    public NetPoi netPoi;
    public int id;
    public boolean isDeleted;
    public NetPoi poi;
    public long date;
}
