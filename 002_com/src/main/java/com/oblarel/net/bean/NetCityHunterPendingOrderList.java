/*
 * A paged list of pending orders, with an items list that starts empty and count, start and total.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

public class NetCityHunterPendingOrderList {
    public ArrayList<NetCityHunterPendingOrder> items = new ArrayList<>();
    public int count;
    public int start;
    public int total;
}
