/*
 * Holds one pending order row: order and client fields, the traveller's real name and party size,
 * the private and public comments, the rating, and the hunter's id, avatar and name. Public
 * snake_case fields bind by their own names. Private fields bind through annotated keys such as
 * "real_name" or "comment_private", and are reached through their getters and setters.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class NetCityHunterPendingOrder {
    /**
     * These public fields have no annotations, so they are filled from JSON keys with the same
     * snake_case names.
     */
    public long order_id;
    public int order_status;
    public long datetime;
    public String client_name;
    public long client_id;
    public String client_avatar;
    public String client_comment;
    public long product_id;
    public String product_title;

    /**
     * Filled from the "real_name" key.
     */
    @JSONField(name = "real_name")
    private String realName;   //实际出行人

    /**
     * Declared as a String, so a numeric JSON value arrives as text and must be parsed by the
     * caller before any arithmetic.
     */
    @JSONField(name = "travel_people")
    private String travelPeople;    //出行人数

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getTravelPeople() {
        return travelPeople;
    }

    public void setTravelPeople(String travelPeople) {
        this.travelPeople = travelPeople;
    }

    /**
     * The private and public comments come from "comment_private" and "comment_public".
     */
    @JSONField(name = "comment_private")
    private String privateComment; //私评

    @JSONField(name = "comment_public")
    private String publicComment; //公评

    /**
     * Has no annotation, so it binds to the "star" key. It is a String, unlike HunterProduct's
     * float star.
     */
    private String star;    //评分

    /**
     * The hunter fields come from "hunter_id", "hunter_avatar" and "hunter_name".
     */
    @JSONField(name = "hunter_id")
    private long hunterId;  //领队id

    @JSONField(name = "hunter_avatar")
    private String hunterAvatar;  //领队头像

    @JSONField(name = "hunter_name")
    private String hunterName; //领队名

    public String getPrivateComment() {
        return privateComment;
    }

    public void setPrivateComment(String privateComment) {
        this.privateComment = privateComment;
    }

    public String getPublicComment() {
        return publicComment;
    }

    public void setPublicComment(String publicComment) {
        this.publicComment = publicComment;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public long getHunterId() {
        return hunterId;
    }

    public void setHunterId(long hunterId) {
        this.hunterId = hunterId;
    }

    public String getHunterAvatar() {
        return hunterAvatar;
    }

    public void setHunterAvatar(String hunterAvatar) {
        this.hunterAvatar = hunterAvatar;
    }

    public String getHunterName() {
        return hunterName;
    }

    public void setHunterName(String hunterName) {
        this.hunterName = hunterName;
    }

    /**
     * Declared after the accessors, but bound by name like the public fields at the top.
     */
    public String reschedule_date;
    public NetReschedule rescheduleDev;
}
