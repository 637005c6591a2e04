/*
 * Holds one comment: user id and name, text, a private note, image URL, star rating and time, as
 * plain fields with accessors. getType returns 5 as the item kind through IUserInfoItem, and
 * subclasses override it with their own values.
 */
package com.oblarel.view;

public class CommentItem implements IUserInfoItem {
    private long userId;
    private String name;
    private String comment;
    /**
     * Only written through setPrivateComment; no getter reads it here.
     */
    private String privateComment;
    private String imageUrl;
    private float star;
    private String time;


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPrivateComment(String privateComment) {
        this.privateComment = privateComment;
    }

    @Override
    public String toString() {
        // Leaves out userId and privateComment.
        return "CommentItemList{" +
                "name='" + name + '\'' +
                ", comment='" + comment + '\'' +
                ", ImageUrl='" + imageUrl + '\'' +
                ", star=" + star +
                ", time='" + time + '\'' +
                '}';
    }

    @Override
    public int getType() {
        return 5;
    }
}
