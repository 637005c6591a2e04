/*
 * Binds the JSON keys product_tabs and sort_data to tags and sortDatas through @JSONField. Both
 * lists start empty, so each getter returns an empty list until a setter or the parser replaces
 * it.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 网络接口 ProductTags 和 ProductSorts 并列返回
 */
public class ProductTagsSorts {

    @JSONField(name = "product_tabs")
    private ArrayList<ProductTag> tags = new ArrayList<>();
    @JSONField(name = "sort_data")
    private ArrayList<SortData> sortDatas = new ArrayList<>();

    public ArrayList<ProductTag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<ProductTag> tags) {
        this.tags = tags;
    }

    public ArrayList<SortData> getSortDatas() {
        return sortDatas;
    }

    public void setSortDatas(ArrayList<SortData> sortDatas) {
        this.sortDatas = sortDatas;
    }

    /**
     * Prints both lists through their own toString, so the output depends on how ProductTag and
     * SortData print themselves.
     */
    @Override
    public String toString() {
        return "ProductTagsSorts{" +
                "tags=" + tags +
                ", sortDatas=" + sortDatas +
                '}';
    }
}
