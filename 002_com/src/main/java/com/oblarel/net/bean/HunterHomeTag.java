package com.oblarel.net.bean;

/**
 * A product tag on the home page; an empty id stands for all products.
 */
public class HunterHomeTag {
    public String id;
    public String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
