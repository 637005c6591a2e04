package com.oblarel.view.display;

/**
 * The day header above a day's first spot.
 */
public class DisplayItemDay extends BaseDisplayItem {

    private String time;

    public DisplayItemDay() {
        super(0);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDayText() {
        return time;
    }
}
