package com.oblarel.net.bean;

/**
 * An element of the featured feed; type says what data holds (ads, a trip, a theme, a title...).
 */
public class NetFeatured {
    public int type;
    public Object data;
    public int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
