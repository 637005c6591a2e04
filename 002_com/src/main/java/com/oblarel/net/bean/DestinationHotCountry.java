/*
 * Holds one name string, read through getName, with no other state.
 */
package com.oblarel.net.bean;

public class DestinationHotCountry {
    public String name;

    public String getName() {
        return name;
    }
}
