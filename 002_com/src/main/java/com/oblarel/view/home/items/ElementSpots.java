/*
 * Holds the spot list for one home-screen element with the inherited title fields, and reports
 * item type 5.
 */
package com.oblarel.view.home.items;

import com.oblarel.net.bean.ElementSpotItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门景点
 */
public class ElementSpots extends HunterHomeTitleItem implements IHunterHomeItem {
    private List<ElementSpotItem> spotList = new ArrayList<>();

    public List<ElementSpotItem> getSpotList() {
        return spotList;
    }

    public void setSpotList(List<ElementSpotItem> spotList) {
        // Stores the given list reference directly, without copying.
        this.spotList = spotList;
    }

    @Override
    public int getItemType() {
        return 5;
    }
}
