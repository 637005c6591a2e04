/*
 * Holds one product of a list as public fields, some behind getters. The hunter is in user and the
 * meeting place in meet_point.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A city hunter product as the product lists give it.
 */
public class NetCityHunterProduct {
    public long product_id;
    public String title;
    public String title_page;
    public String price;
    public String discount_price;
    public String score;
    /**
     * Uses camel case here, unlike can_sell in the home element types. isLiked and isWishProduct
     * have no getters and are read as fields.
     */
    public boolean canSell;
    public boolean isLiked;
    public boolean isWishProduct;
    /**
     * The like count is an int while the comment count is a string, so only the first can be used
     * in arithmetic directly.
     */
    public int like_count;
    public String comment_count;
    public String address;
    public String distance;
    public String is_new;
    /**
     * Starts empty rather than null.
     */
    public List<String> tab_list = new ArrayList<>();
    public CityHunterUser user;
    public MeetPoint meet_point;

    public long getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_page() {
        return title_page;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getScore() {
        return score;
    }

    public boolean isCanSell() {
        return canSell;
    }

    public String getCommentCount() {
        return comment_count;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getIs_new() {
        return is_new;
    }

    public CityHunterUser getUser() {
        return user;
    }

    public MeetPoint getMeetPoint() {
        return meet_point;
    }

    public static class MeetPoint {
        /**
         * Both default to 0.0 when absent, which is itself a valid coordinate.
         */
        public double latitude;
        public double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
