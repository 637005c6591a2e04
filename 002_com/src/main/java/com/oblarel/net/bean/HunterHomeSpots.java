/*
 * Holds one titled group of spots read from JSON, with a "more_url" link alongside the list.
 * fastjson fills each field from the key named in its annotation, and toString prints all three.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class HunterHomeSpots {

    @JSONField(name = "more_url")
    private String moreUrl;

    @JSONField(name = "title")
    private String title;

    /**
     * Starts as an empty list, so callers get an empty list rather than null when the key is
     * absent, unless a null is set explicitly.
     */
    @JSONField(name = "spot_list")
    private List<ElementSpotItem> spotList = new ArrayList<>();

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public List<ElementSpotItem> getSpotList() {
        return spotList;
    }

    public void setSpotList(List<ElementSpotItem> spotList) {
        this.spotList = spotList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "HunterHomeSpots{" +
                "moreUrl='" + moreUrl + '\'' +
                ", spotList=" + spotList +
                ", title='" + title + '\'' +
                '}';
    }
}
