/*
 * One product review as fastjson maps it: each @JSONField binds a snake_case JSON key to the
 * public field beneath it, so JSON uses those keys rather than the Java field names.
 */
package com.oblarel.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 一款商品的评论
 */
public class Evaluate {

    @JSONField(name = "product_title")
    public String productTitle;
    @JSONField(name = "order_id")
    public String orderId;
    @JSONField(name = "client_id")
    public String clientId;
    @JSONField(name = "client_name")
    public String clientName;
    @JSONField(name = "star")
    public String star;
    @JSONField(name = "datetime")
    public long datetime;
    @JSONField(name = "comment_private")
    public String commentPrivate;
    @JSONField(name = "client_avatar")
    public String clientAvatar;
    @JSONField(name = "comment_public")
    public String commentPublic;

}
