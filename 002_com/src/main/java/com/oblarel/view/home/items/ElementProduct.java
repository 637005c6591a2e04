/*
 * Carries the product list for one home-screen element with the inherited title fields, and
 * reports item type 0.
 */
package com.oblarel.view.home.items;

import com.oblarel.net.bean.NetCityHunterProduct;

import java.util.ArrayList;

/**
 * 精选好物
 */
public class ElementProduct extends HunterHomeTitleItem implements IHunterHomeItem {
    private ArrayList<NetCityHunterProduct> product = new ArrayList<>();

    public ArrayList<NetCityHunterProduct> getProduct() {
        return product;
    }

    public void setProduct(ArrayList<NetCityHunterProduct> product) {
        // Copies the entries into its own list, so the object that getProduct returns stays the
        // same; a null argument throws from addAll.
        this.product.clear();
        this.product.addAll(product);
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
