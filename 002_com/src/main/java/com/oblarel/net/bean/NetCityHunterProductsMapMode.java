/*
 * Binds the JSON keys total_product_count and hunter_products to a product count and a product
 * list through fastjson field names.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class NetCityHunterProductsMapMode {
    /**
     * The JSONField name maps the snake_case key onto this private field, which other code reads
     * and writes through the getter and setter below.
     */
    @JSONField(name = "total_product_count")
    private int totalProductCount;
    @JSONField(name = "hunter_products")
    public List<NetCityHunterProduct> hunterProducts = new ArrayList<>();

    public int getTotalProductCount() {
        return totalProductCount;
    }

    public void setTotalProductCount(int totalProductCount) {
        this.totalProductCount = totalProductCount;
    }
}
