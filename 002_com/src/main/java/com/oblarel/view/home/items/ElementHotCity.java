/*
 * Holds the hot-city list for one home-screen element along with the inherited title fields, and
 * reports item type 2.
 */
package com.oblarel.view.home.items;

import com.oblarel.net.bean.HunterHomeHotCity;

import java.util.ArrayList;

/**
 * 热门城市
 */
public class ElementHotCity extends HunterHomeTitleItem implements IHunterHomeItem {
    private ArrayList<HunterHomeHotCity> citys = new ArrayList<>();
    public ArrayList<HunterHomeHotCity> getCitys() {
        return citys;
    }

    public void setCitys(ArrayList<HunterHomeHotCity> citys) {
        // Keeps the caller's list reference; passing null replaces the empty default.
        this.citys = citys;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
