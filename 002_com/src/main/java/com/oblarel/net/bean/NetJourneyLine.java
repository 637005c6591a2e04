package com.oblarel.net.bean;

import com.oblarel.bean.Flight;

import java.util.List;

public class NetJourneyLine {
    public long id;
    public List<NetPlaces> netPlaces;
    /**
     * Flight comes from com.oblarel.bean, not this package, unlike the other members.
     */
    public List<Flight> flight;
    public List<NetPoi> noloc_pois;
    public NetDay netDay;
}
