/*
 * Pairs one NetPlace with a NetPois list wrapper.
 */
package com.oblarel.net.bean;

public class NetPlaces {
    public NetPlace netPlace;
    public NetPois netPois;
}
