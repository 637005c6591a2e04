/*
 * A title row for search results, holding an int type, a name and flags for more users and more
 * trips. The only constructor takes all four values, so every instance starts fully set; the
 * setters can then change any of them.
 */
package com.oblarel.net.bean;

public class SearchTitleitem {

    private int type;
    private String name;
    private boolean hasMoreUser;
    private boolean hasMoreTrip;

    public SearchTitleitem(int type, String name, boolean hasMoreUser, boolean hasMoreTrip) {
        this.type = type;
        this.name = name;
        this.hasMoreUser = hasMoreUser;
        this.hasMoreTrip = hasMoreTrip;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasMoreUser() {
        return hasMoreUser;
    }

    public void setHasMoreUser(boolean hasMoreUser) {
        this.hasMoreUser = hasMoreUser;
    }

    public boolean isHasMoreTrip() {
        return hasMoreTrip;
    }

    public void setHasMoreTrip(boolean hasMoreTrip) {
        this.hasMoreTrip = hasMoreTrip;
    }
}
