package com.oblarel.bean;

import com.oblarel.net.bean.NetTrip;

public class TripParams {
    public NetTrip trip;
    public String spotJson;

    public NetTrip getTrip() {
        return trip;
    }

    public String getSpotList() {
        return spotJson;
    }

    public String getSpotJson() {
        return spotJson;
    }

    public void setTrip(NetTrip trip) {
        this.trip = trip;
    }

    public void setSpotJson(String spotJson) {
        this.spotJson = spotJson;
    }
}
