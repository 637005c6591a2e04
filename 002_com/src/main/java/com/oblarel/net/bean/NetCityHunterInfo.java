/*
 * A filter option with int id, name and selected flag.
 */
package com.oblarel.net.bean;

public class NetCityHunterInfo {
    public String name;
    public boolean selected;
    public int id;
}
