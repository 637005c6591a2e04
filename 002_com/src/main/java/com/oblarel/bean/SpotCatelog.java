package com.oblarel.bean;

/**
 * A row of a trip's catalogue: a day header (type 0) or a spot's title (type 1).
 */
public class SpotCatelog {
    public int type;
    public String content;
    public String spotId;

    public SpotCatelog(int type, String content, String spotId) {
        this.type = type;
        this.content = content;
        this.spotId = spotId;
    }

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
