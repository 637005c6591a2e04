/*
 * Holds a price_labels list of NetCityHunterCalendarPriceLable that starts empty.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

//首页取交易类型
public class NetCityhunterSubProducts {
    public ArrayList<NetCityHunterCalendarPriceLable> price_labels=new ArrayList<>();
}
