/*
 * A titled product module with a link and a product list, mapped from "title", "more_url" and
 * "product_list".
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class HunterHomeModule {

    @JSONField(name = "title")
    private String title;

    @JSONField(name = "more_url")
    private String moreUrl;

    @JSONField(name = "product_list")
    private List<HunterHomeModuleProduct> productList;

    public String getTitle() {
        return title;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<HunterHomeModuleProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<HunterHomeModuleProduct> productList) {
        this.productList = productList;
    }

    /**
     * Starting productList empty means a payload without "product_list" leaves an empty list
     * rather than null.
     */
    public HunterHomeModule() {
        productList = new ArrayList<>();
    }

}
