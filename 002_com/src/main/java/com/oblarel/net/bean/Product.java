package com.oblarel.net.bean;

import java.util.List;

/**
 * A titled group of the destination search answer, with the page that lists all of it.
 */
public class Product {
    public String title;
    public String url;
    public List<ProductData> data;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<ProductData> getData() {
        return data;
    }
}
