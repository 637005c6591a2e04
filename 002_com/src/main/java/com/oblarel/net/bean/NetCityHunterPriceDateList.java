/*
 * Wraps a list of date-and-price groups that starts empty.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

public class NetCityHunterPriceDateList {
    public ArrayList<NetCityHunterPriceDate> price_dates = new ArrayList<>();
}
