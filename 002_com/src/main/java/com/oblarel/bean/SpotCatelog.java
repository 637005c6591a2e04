package com.oblarel.bean;

public class SpotCatelog {
    public int type;
    public String spotId;
    public String content;

    public int getType() {
        return type;
    }

    public String getSpotId() {
        return spotId;
    }

    public String getContent() {
        return content;
    }
}
