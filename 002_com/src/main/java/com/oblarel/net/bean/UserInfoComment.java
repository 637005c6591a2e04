/*
 * Holds one comment from a user's profile: a float star rating, public and private text, a
 * preformatted time, an image, a product title, and the ids userId, productId, orderId,
 * categoryId, poiId and id. Every field has a plain getter and setter that read or write it
 * directly with no checks, so a star outside any expected range is stored as given.
 */
package com.oblarel.net.bean;

public class UserInfoComment {
    public float star;
    public String comment;
    /**
     * formatedTime is already text; nothing here converts it from or to a timestamp.
     */
    public String formatedTime;
    public long userId;
    public String userImage;
    public String productTitle;
    public long productId;
    public long orderId;
    /**
     * privateComment is separate from comment; each has its own getter and setter and neither
     * falls back to the other.
     */
    public String privateComment;
    /**
     * categoryId is an int while the other ids are longs, so wider values would not fit here.
     */
    public int categoryId;
    public long poiId;
    public long id;

    public String getComment() {
        return comment;
    }

    public String getPrivateComment() {
        return privateComment;
    }

    public String getUserImage() {
        return userImage;
    }

    public float getStar() {
        return star;
    }

    public String getFormatedTime() {
        return formatedTime;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public long getUserId() {
        return userId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getProductId() {
        return productId;
    }

    public long getPoiId() {
        return poiId;
    }

    public long getId() {
        return id;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFormatedTime(String formatedTime) {
        this.formatedTime = formatedTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPrivateComment(String privateComment) {
        this.privateComment = privateComment;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public void setId(long id) {
        this.id = id;
    }
}
