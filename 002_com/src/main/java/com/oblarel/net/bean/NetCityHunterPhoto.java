/*
 * A photo address and its description, as two public strings.
 */
package com.oblarel.net.bean;

public class NetCityHunterPhoto {
    public String url;
    public String desc;
}
