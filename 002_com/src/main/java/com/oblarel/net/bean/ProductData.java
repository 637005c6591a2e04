/*
 * Public fields with one getter each and nothing else: a found product's cover, title, rating,
 * comment score, location, price and link.
 */
package com.oblarel.net.bean;

/**
 * A product found by the destination search.
 */
public class ProductData {
    public String coverImageUrl;
    public String title;
    /**
     * star, commentScore and price are all kept as strings, so no numeric range is enforced.
     */
    public String star;
    public String commentScore;
    public String location;
    public String price;
    public String url;

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getStar() {
        return star;
    }

    public String getCommentScore() {
        return commentScore;
    }

    public String getLocation() {
        return location;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }
}
