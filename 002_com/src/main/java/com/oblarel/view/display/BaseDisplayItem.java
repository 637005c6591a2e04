package com.oblarel.view.display;

import com.oblarel.bean.SpotList;

/**
 * A row of the small trip display. Types: 0 day, 1 spot, 2 description, 3 images, 4 functions
 * (share, comment, like), 5 location. The row stands for its spot's state too: the spot's tour
 * date and whether the viewer likes it.
 */
public class BaseDisplayItem implements IDisplaySpotItem {

    private final int type;
    private SpotList data;
    private String firstImg;

    protected BaseDisplayItem(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public SpotList getData() {
        return data;
    }

    public void setData(SpotList data) {
        this.data = data;
    }

    @Override
    public BaseDisplayItem getSpotDetail() {
        return this;
    }

    public String getDateTime() {
        return data.getDateTour();
    }

    public boolean isCollected() {
        return data.isLiked();
    }

    public String getFirstImg() {
        return firstImg;
    }

    public void setFirstImg(String firstImg) {
        this.firstImg = firstImg;
    }
}
