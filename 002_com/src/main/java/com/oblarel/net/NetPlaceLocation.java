package com.oblarel.net;

import com.oblarel.net.bean.NetDestination;

public class NetPlaceLocation {
    /**
     * Alongside the point, the northeast and southwest corners give the view around it. The fields
     * stay 0.0 until assigned.
     */
    public NetDestination.SkipObj skipObj;
    public double latitude;
    public double longitude;
    public double minLatitude;
    public double maxLatitude;
    public double minLongitude;
    public double maxLongitude;
    public double northeastLongitude;
    public double northeastLatitude;
    public double southwestLongitude;
    public double southwestLatitude;
}
