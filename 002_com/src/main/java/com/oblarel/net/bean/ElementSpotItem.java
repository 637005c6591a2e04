package com.oblarel.net.bean;

/**
 * A spot of the home page's spot element; the same record as HunterHomeSpot.
 */
public class ElementSpotItem extends HunterHomeSpot {
}
