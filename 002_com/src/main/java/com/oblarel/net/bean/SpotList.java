/*
 * Holds one page of spot results parsed by fastjson. The hot_spot_list array fills spots and the
 * more flag fills hasMore. spotCount and nextStart are plain bean properties read and written
 * through their accessors.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class SpotList {
    /**
     * spots starts as an empty list, so getSpots returns a list rather than null until a parse or
     * setSpots replaces it.
     */
    @JSONField(name = "hot_spot_list")
    private List<NetSpot> spots = new ArrayList<NetSpot>();
    @JSONField(name = "more")
    public boolean hasMore;
    private int spotCount;
    
    private int nextStart;

    public List<NetSpot> getSpots() {
        return spots;
    }

    public void setSpots(List<NetSpot> spots) {
        this.spots = spots;
    }

    public int getSpotCount() {
        return spotCount;
    }

    public void setSpotCount(int spotCount) {
        this.spotCount = spotCount;
    }

    public int getNextStart() {
        return nextStart;
    }

    public void setNextStart(int nextStart) {
        this.nextStart = nextStart;
    }
}
