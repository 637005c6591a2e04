/*
 * Holds a single description string, with no behavior of its own.
 */
package com.oblarel.net.bean;

public class NetNoShowMsg {
    public String description;
}
