/*
 * Holds a tag's id, name and cover; the id is a string, not a number.
 */
package com.oblarel.net.bean;

public class ProductTag {
    public String id;
    public String name;
    public String cover;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
