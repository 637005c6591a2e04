/*
 * One home element read from JSON: an int type code, a title, a link from "more_url" and a list of
 * items.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class HunterHomeElement {

    @JSONField(name = "more_url")
    private String moreUrl;

    /**
     * There is no initializer, so items is null until it is set or parsed.
     */
    @JSONField(name = "items")
    private ArrayList<HunterHomeElementItem> items;

    @JSONField(name = "type")
    private int type;

    @JSONField(name = "title")
    private String title;

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public ArrayList<HunterHomeElementItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<HunterHomeElementItem> items) {
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * type is an int but is printed inside quotes, so a type of 3 shows as type='3'.
     */
    @Override
    public String toString() {
        return "HunterHomeElement{" +
                "moreUrl='" + moreUrl + '\'' +
                ", items=" + items +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
