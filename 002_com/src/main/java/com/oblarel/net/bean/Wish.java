/*
 * Holds a wish list's id, title, product count, date text and cover links, each set through its
 * own setter.
 */
package com.oblarel.net.bean;

import java.util.List;

/**
 * A wish list: its title, product count and the covers of some of its products.
 */
public class Wish {
    public String title;
    public List<String> covers;
    public long id;
    public int productCount;
    public String date;

    public String getTitle() {
        return title;
    }

    /**
     * Returns the list itself, so a caller's edits change this wish's covers; it stays null until
     * setCovers or the field is assigned.
     */
    public List<String> getCovers() {
        return covers;
    }

    public long getId() {
        return id;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Keeps the given list, not a copy.
     */
    public void setCovers(List<String> covers) {
        this.covers = covers;
    }
}
