package com.oblarel.net.bean;

import org.json.JSONObject;

public class NetSalePrice {
    public String url;
    public int marketPrice;
    public int minPrice;
    public String coverUrl;
    public String departPlace;
    public String iconType;
    public String title;
    public int coverMask;
    public String categoryTitle;
    public String subTitle;

    public NetSalePrice() {
    }

    /**
     * A product of a place page, read with the names BeanFactory reads for featured products.
     */
    public NetSalePrice(JSONObject json) {
        url = json.optString("url");
        marketPrice = json.optInt("market_price");
        minPrice = json.optInt("min_price");
        coverUrl = json.optString("cover");
        departPlace = json.optString("depart_place");
        iconType = json.optString("icon_type");
        title = json.optString("title");
        coverMask = json.optInt("cover_mask");
    }
}
