/*
 * Fastjson-bound product shown on a chat's card, read from the product_id, title and banner_photos
 * keys as the annotations name them.
 */
package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A hunter's product as a chat's product card shows it.
 */
public class Product {
    @JSONField(name = "product_id")
    private long productId;
    @JSONField(name = "title")
    private String title;
    /**
     * Left null, not empty, when the response has no banner_photos key, so callers that take the
     * first photo must check both null and size.
     */
    @JSONField(name = "banner_photos")
    private List<String> bannerPhotos;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getBannerPhotos() {
        return bannerPhotos;
    }

    public void setBannerPhotos(List<String> bannerPhotos) {
        this.bannerPhotos = bannerPhotos;
    }
}
