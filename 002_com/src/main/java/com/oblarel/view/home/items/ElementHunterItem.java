/*
 * Plain mutable holder for one entry in an ElementHunter list: text fields for the user, a product
 * image, three avatar variants and a profession, plus a followed flag.
 */
package com.oblarel.view.home.items;

public class ElementHunterItem {
    private String username;
    /**
     * Kept as a String, so the id is neither parsed nor range-checked here.
     */
    private String user_id;
    private String description;
    private String product_image;

    /**
     * The three avatar sizes are stored separately, and each is set on its own.
     */
    private String avatar_s;
    private String avatar_l;
    private String avatar_m;

    private String profession;
    /**
     * Reads false until setFollowed is called; isFollowed is its boolean-style getter.
     */
    private boolean followed;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public void setAvatar_s(String avatar_s) {
        this.avatar_s = avatar_s;
    }

    public String getAvatar_l() {
        return avatar_l;
    }

    public void setAvatar_l(String avatar_l) {
        this.avatar_l = avatar_l;
    }

    public void setAvatar_m(String avatar_m) {
        this.avatar_m = avatar_m;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
