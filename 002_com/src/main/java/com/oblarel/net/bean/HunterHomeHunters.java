/*
 * A titled list of hunter entries, mapped from "hunter_list" and "title".
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class HunterHomeHunters {

    @JSONField(name = "hunter_list")
    private List<HunterHomeHunterInfo> hunterList;

    @JSONField(name = "title")
    private String title;

    /**
     * Starting with an empty list means a payload without hunter_list still leaves a non-null
     * list, though setHunterList can store null.
     */
    public HunterHomeHunters() {
        hunterList = new ArrayList<>();
    }

    public List<HunterHomeHunterInfo> getHunterList() {
        return hunterList;
    }

    public void setHunterList(List<HunterHomeHunterInfo> hunterList) {
        this.hunterList = hunterList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "HunterHomeHunters{" + "hunterList=" + hunterList + ", title='" + title + '\'' + '}';
    }
}
