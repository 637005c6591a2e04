/*
 * Holds an id and two long last-modified values.
 */
package com.oblarel.net.bean;

public class NetLastModified {
    public long id;
    public long lastMofified;
    public long trivial_last_modified;
}
