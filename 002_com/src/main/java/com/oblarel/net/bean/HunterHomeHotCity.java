package com.oblarel.net.bean;

/**
 * A hot city on the home page: its name and cover image.
 */
public class HunterHomeHotCity {
    public String name;
    public String cover;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
