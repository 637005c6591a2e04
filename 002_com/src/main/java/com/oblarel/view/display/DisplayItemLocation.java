package com.oblarel.view.display;

/**
 * A spot's place: its POI name, or the alias when the spot hides its location. Bound means a
 * verified POI.
 */
public class DisplayItemLocation extends BaseDisplayItem {

    private String location;
    private boolean bind;

    public DisplayItemLocation() {
        super(5);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}
