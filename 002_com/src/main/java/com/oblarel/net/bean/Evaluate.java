/*
 * fastjson bean for one rating record tying a client, a hunter, a product title and an order
 * together. Each field maps to a snake_case JSON key and has a getter and setter. The class has no
 * other logic.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class Evaluate {
    @JSONField(name = "client_name")
    private String clientName;
    @JSONField(name = "hunter_name")
    private String hunterName;
    @JSONField(name = "product_title")
    private String productTitle;
    /**
     * The star rating is kept as text, so code that needs a number must parse it and cope with
     * null or non-numeric values.
     */
    @JSONField(name = "star")
    private String star;
    @JSONField(name = "hunter_avatar")
    private String hunterAvatar;
    @JSONField(name = "client_avatar")
    private String clientAvatar;
    /**
     * The private and public comments are separate fields filled from "comment_private" and
     * "comment_public".
     */
    @JSONField(name = "comment_private")
    private String commentPrivate;
    @JSONField(name = "comment_public")
    private String commentPublic;
    /**
     * Order, hunter and client ids arrive as strings, not numbers, so they compare as text.
     */
    @JSONField(name = "order_id")
    private String orderId;
    @JSONField(name = "hunter_id")
    private String hunterId;
    @JSONField(name = "client_id")
    private String clientId;
    /**
     * The only numeric field; as a primitive long it stays 0 when the key is absent.
     */
    @JSONField(name = "datetime")
    private long datetime;

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getHunterName() {
        return hunterName;
    }

    public void setHunterName(String hunterName) {
        this.hunterName = hunterName;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getHunterAvatar() {
        return hunterAvatar;
    }

    public void setHunterAvatar(String hunterAvatar) {
        this.hunterAvatar = hunterAvatar;
    }

    public String getClientAvatar() {
        return clientAvatar;
    }

    public void setClientAvatar(String clientAvatar) {
        this.clientAvatar = clientAvatar;
    }

    public String getCommentPrivate() {
        return commentPrivate;
    }

    public void setCommentPrivate(String commentPrivate) {
        this.commentPrivate = commentPrivate;
    }

    public String getCommentPublic() {
        return commentPublic;
    }

    public void setCommentPublic(String commentPublic) {
        this.commentPublic = commentPublic;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getHunterId() {
        return hunterId;
    }

    public void setHunterId(String hunterId) {
        this.hunterId = hunterId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
