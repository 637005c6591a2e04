/*
 * Hunter entry whose fastjson mapping ties several fields to JSON keys that differ from the field
 * names. Matching a changed key therefore means editing the annotation, not renaming the field.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class HunterHomeHunterInfo {

    /**
     * coverImage is filled from the key "product_image".
     */
    @JSONField(name = "product_image")
    private String coverImage;

    /**
     * name is filled from "username".
     */
    @JSONField(name = "username")
    private String name;

    @JSONField(name = "avatar_l")
    private String avatarL;

    @JSONField(name = "avatar_m")
    private String avatarM;

    @JSONField(name = "avatar_s")
    private String avatar_s;

    /**
     * productId is a String here, while NetWishManager takes product ids as long, so passing it on
     * requires parsing.
     */
    @JSONField(name = "product_id")
    private String productId;

    /**
     * id is filled from "user_id"; as a primitive long it stays 0 if the key is absent.
     */
    @JSONField(name = "user_id")
    private long id;

    /**
     * commentText is read from the key "description".
     */
    @JSONField(name = "description")
    private String commentText;

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarL() {
        return avatarL;
    }

    public void setAvatarL(String avatarL) {
        this.avatarL = avatarL;
    }

    public String getAvatarM() {
        return avatarM;
    }

    public void setAvatarM(String avatarM) {
        this.avatarM = avatarM;
    }

    public String getAvatar_s() {
        return avatar_s;
    }

    public void setAvatar_s(String avatar_s) {
        this.avatar_s = avatar_s;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    @Override
    public String toString() {
        return "HunterHomeHunterInfo{" +
                "coverImage='" + coverImage + '\'' +
                ", name='" + name + '\'' +
                ", avatarL='" + avatarL + '\'' +
                ", avatarM='" + avatarM + '\'' +
                ", avatar_s='" + avatar_s + '\'' +
                ", productId='" + productId + '\'' +
                ", id=" + id +
                ", commentText='" + commentText + '\'' +
                '}';
    }
}
