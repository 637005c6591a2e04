/*
 * Pairs the calendar dates with their price labels, both as lists that start empty.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

public class NetCityHunterPriceDate {
    public ArrayList<NetCityHunterCalendarDates> dates = new ArrayList<>();
    public ArrayList<NetCityHunterCalendarPriceLable> price_labels = new ArrayList<>();
}
