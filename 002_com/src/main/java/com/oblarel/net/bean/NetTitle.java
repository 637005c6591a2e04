/*
 * Wraps one title string, open as a field and through accessors.
 */
package com.oblarel.net.bean;

public class NetTitle {
    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
