/*
 * Serves as one flat record for every kind of home element item. Each instance fills only the
 * fields its element's type uses and leaves the rest at their defaults. Spot items reuse
 * HunterHomeSpot's nested User, Target and Poi, and some getters give the snake_case fields
 * camel-case names.
 */
package com.oblarel.net.bean;

/**
 * One item of a home page element. The element's type decides which fields the server fills:
 * hunter (user_id, username, avatars, profession, description, product_image, followed), hot city
 * (name, cover), banner (img_url, url), product (product_id, title, title_page, price, score,
 * can_sell, is_liked, is_wish_product) or spot (spot_id, cover_image, text, user, target, poi).
 */
public class HunterHomeElementItem {
    public String user_id;
    public String username;
    public String avatar_l;
    public String avatar_m;
    public String avatar_s;
    public String profession;
    public String description;
    public String product_image;
    /**
     * Non-hunter items leave this false, the same value as a hunter not followed, so read it only
     * for hunter elements.
     */
    public boolean followed;
    public String name;
    public String cover;
    public String img_url;
    public String url;
    /**
     * A long here, so items without a product read 0; HunterHomeModuleProduct keeps its product id
     * as a string.
     */
    public long product_id;
    public String title;
    public String title_page;
    public String price;
    public String score;
    /**
     * These three flags default to false on items that are not products.
     */
    public boolean can_sell;
    public boolean is_liked;
    public boolean is_wish_product;
    /**
     * Spot fields use snake_case names while HunterHomeSpot uses spotId and coverImage, so moving
     * data between the two types means copying field by field.
     */
    public String spot_id;
    public String cover_image;
    public String text;
    /**
     * Null on items that are not spots.
     */
    public HunterHomeSpot.User user;
    public HunterHomeSpot.Target target;
    public HunterHomeSpot.Poi poi;

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar_l() {
        return avatar_l;
    }

    public String getAvatar_m() {
        return avatar_m;
    }

    public String getAvatar_s() {
        return avatar_s;
    }

    public String getProfession() {
        return profession;
    }

    public String getDescription() {
        return description;
    }

    public String getProduct_image() {
        return product_image;
    }

    public boolean isFollowed() {
        return followed;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getImgUrl() {
        return img_url;
    }

    public String getUrl() {
        return url;
    }

    public long getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitlePage() {
        return title_page;
    }

    public String getPrice() {
        return price;
    }

    public String getScore() {
        return score;
    }

    public boolean isCanSell() {
        return can_sell;
    }

    public boolean isLiked() {
        return is_liked;
    }

    public boolean isWishProduct() {
        return is_wish_product;
    }

    public String getSpotId() {
        return spot_id;
    }

    public String getCoverImage() {
        return cover_image;
    }

    public String getText() {
        return text;
    }

    public HunterHomeSpot.User getUser() {
        return user;
    }

    public HunterHomeSpot.Target getTarget() {
        return target;
    }

    public HunterHomeSpot.Poi getPoi() {
        return poi;
    }
}
