/*
 * Holds a single count of orders waiting to be handled.
 */
package com.oblarel.net.bean;

public class NetCityHunterPreHandlingOrderCount {
    public int count;
}
