package com.oblarel.net.bean;

import org.json.JSONObject;

/**
 * A travel sale offer of the featured feed or a place page: its page, prices, cover and place.
 */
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
     * Reads the keys the featured feed's offers have.
     */
    public NetSalePrice(JSONObject sales) {
        url = sales.optString("url");
        marketPrice = sales.optInt("market_price");
        minPrice = sales.optInt("min_price");
        coverUrl = sales.optString("cover");
        departPlace = sales.optString("depart_place");
        iconType = sales.optString("icon_type");
        title = sales.optString("title");
        coverMask = sales.optInt("cover_mask");
    }
}
