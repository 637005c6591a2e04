/*
 * Holds a module product's id, titles, prices and can_sell flag as values behind camel-case
 * getters.
 */
package com.oblarel.net.bean;

/**
 * A product of a home page module.
 */
public class HunterHomeModuleProduct {
    /**
     * A string here, unlike the long product_id of HunterHomeElementItem.
     */
    public String product_id;
    public String title;
    public String title_page;
    public String price;
    public String discount_price;
    public boolean can_sell;

    public String getProductId() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitlePage() {
        return title_page;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountPrice() {
        return discount_price;
    }

    public boolean isCanSell() {
        return can_sell;
    }
}
