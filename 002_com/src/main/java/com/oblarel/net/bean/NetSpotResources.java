/*
 * Two flags saying whether experiences and route maps exist.
 */
package com.oblarel.net.bean;

public class NetSpotResources {

    public boolean hasExperience;

    public boolean hasRouteMaps;
}
