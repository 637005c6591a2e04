/*
 * Home-screen bean mixing two styles: an annotated "elements" list, and public snake_case fields
 * for banners, product modules, tags, hunters, spots, a link string and other products. Each of
 * these fields is exposed through a getter.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class HunterHomeData {

    @JSONField(name = "elements")
    private List<HunterHomeElement> elements;

    /**
     * Only elements is set here; banners, product_modules and tags start empty from their
     * initializers, while hunters, spots, became_hunter_url and other_products stay null until
     * assigned.
     */
    public HunterHomeData() {
        elements = new ArrayList<>();
    }

    public List<HunterHomeElement> getElements() {
        return elements;
    }

    public void setElements(List<HunterHomeElement> elements) {
        this.elements = elements;
    }

    public List<HunterHomeBannerItem> banners = new ArrayList<>();
    public List<HunterHomeModule> product_modules = new ArrayList<>();
    public List<HunterHomeTag> tags = new ArrayList<>();
    public HunterHomeHunters hunters;
    public HunterHomeSpots spots;
    public String became_hunter_url;
    public HunterHomeProductList other_products;

    public List<HunterHomeBannerItem> getBanners() {
        return banners;
    }

    public List<HunterHomeModule> getProductModules() {
        return product_modules;
    }

    public List<HunterHomeTag> getTags() {
        return tags;
    }

    public HunterHomeHunters getHunters() {
        return hunters;
    }

    public HunterHomeSpots getSpots() {
        return spots;
    }

    public String getBecameHunterUrl() {
        return became_hunter_url;
    }

    public HunterHomeProductList getOtherProducts() {
        return other_products;
    }

    /**
     * Only elements appears in the text form; the other fields are left out.
     */
    @Override
    public String toString() {
        return "HunterHomeData{" + "elements=" + elements + '}';
    }
}
