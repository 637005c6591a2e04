package com.oblarel.net.bean;

import java.util.ArrayList;

/**
 * A generic paged list: items plus count, start and total, filled by field name.
 */
public class NetCityHunterListBase<T> {
    public ArrayList<T> items = new ArrayList<>();
    public int count;
    public int start;
    public int total;
}
