/*
 * A type-2 row of the trip display that holds one spot's text.
 */
package com.oblarel.view.display;

/**
 * A spot's text.
 */
public class DisplayItemDesc extends BaseDisplayItem {

    private String desc;

    public DisplayItemDesc() {
        super(2);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
