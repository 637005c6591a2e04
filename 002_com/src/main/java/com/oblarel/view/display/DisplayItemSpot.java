package com.oblarel.view.display;

/**
 * A spot's name and time row.
 */
public class DisplayItemSpot extends BaseDisplayItem {

    private String name;
    private String time;
    private int textColor;

    public DisplayItemSpot() {
        super(1);
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    /**
     * 0 means the default colour.
     */
    public int getTextColor() {
        return textColor;
    }
}
