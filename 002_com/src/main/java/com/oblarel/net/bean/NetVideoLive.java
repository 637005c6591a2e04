/*
 * Holds one live video entry: the product it shows, cover, price, address and distance, and view
 * and like counts. Every field has a getter, but viewCounts is the only one with a setter, so it
 * can be updated in place.
 */
package com.oblarel.net.bean;

/**
 * A live video of a product, and the page that plays it.
 */
public class NetVideoLive {
    public int viewCounts;
    public long productId;
    public String showUrl;
    public String prdouctTitle;
    public String cover;
    /**
     * price and distance are text as received, not numbers.
     */
    public String price;
    public String address;
    public String distance;
    public int likeCount;

    public int getViewCounts() {
        return viewCounts;
    }

    public long getProductId() {
        return productId;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public String getPrdouctTitle() {
        return prdouctTitle;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setViewCounts(int viewCounts) {
        this.viewCounts = viewCounts;
    }
}
