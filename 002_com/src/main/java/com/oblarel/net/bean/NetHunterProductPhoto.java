package com.oblarel.net.bean;

/**
 * A photo of a hunter product.
 */
public class NetHunterProductPhoto {
    public String photo;

    public String getPhoto() {
        return photo;
    }
}
