/*
 * A feed entry that names a user, a category string and either a product or a spot. It carries
 * like and comment counts and the users who liked it. Nested User, Product and Spot classes hold
 * the fields of those parts. String constants list category values and two further labels.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

public class NetFeed {

    /**
     * The three TYPE_ values are category strings that sit beside the product and spot fields of
     * this class.
     */
    public static final String TYPE_PUBLISH_PRODUCT = "published_product";//发布产品
    public static final String TYPE_SHARE_PRODUCT = "share_product";//分享产品
    public static final String TYPE_SPOT = "spot";//地点
    /**
     * The BTS_ strings are separate labels for publishing and sharing, distinct from the TYPE_
     * category values.
     */
    public static final String BTS_PUBLISH_PRODUCT = "app_discover_release";//发布产品
    public static final String BTS_SHARE_PRODUCT = "app_discover_share";//分享产品

    public long id;
    public User user;
    public String category;
    public long product_id;
    public long spot_id;
    public String date_added;
    /**
     * 点赞数
     */
    public int liked_count;
    /**
     * 评论数
     */
    public int comment_count;
    public String product_title;
    /**
     * Starts empty, so code that iterates it needs no null check unless something assigns null.
     */
    public ArrayList<User> liked_users = new ArrayList<User>();

    public Product product;
    public Spot spot;

    /**
     * Holds only the user fields that a feed carries: ids, names and three avatar strings.
     */
    public static class User {
        public long id;
        public String name;
        public String username;
        public String avatar_m;
        public String avatar_s;
        public String avatar_l;
    }

    /**
     * Product fields here are all strings except the id, including distance and price.
     */
    public static class Product {
        public long id;
        public String distance;
        public String address;
        public String price;
        public String title;
        public String text;
        public String cover;
    }

    /**
     * A spot has an id, text and a list of cover strings that starts empty.
     */
    public static class Spot {
        public long id;
        public ArrayList<String> covers = new ArrayList<String>();
        public String text;
    }
}
