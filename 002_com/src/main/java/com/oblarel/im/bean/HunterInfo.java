package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The answer to getHunterProduct: the product a chat is about.
 */
public class HunterInfo {
    @JSONField(name = "product")
    private Product product;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
