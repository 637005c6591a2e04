/*
 * Holds one titled group of products read from JSON, where the "product_list" and "title" keys
 * fill the two fields through fastjson and toString prints both.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class HunterHomeProductList {

    /**
     * Starts as an empty list, so the getter returns an empty list rather than null unless the
     * JSON or setProductList supplies null.
     */
    @JSONField(name = "product_list")
    private List<NetCityHunterProduct> productList = new ArrayList<>();

    @JSONField(name = "title")
    private String title;

    @Override
    public String toString() {
        return "HunterHomeProductList{" +
                "productList=" + productList +
                ", title='" + title + '\'' +
                '}';
    }

    public List<NetCityHunterProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<NetCityHunterProduct> productList) {
        this.productList = productList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
