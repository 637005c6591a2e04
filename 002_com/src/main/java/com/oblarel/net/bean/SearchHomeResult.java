/*
 * Home search settings: @JSONField binds product_tabs to productTabs, and binds the
 * show_online_product and show_new_published keys to two boolean flags. The flags are read through
 * isShowOnlineProduct and isShowNewPublished. productTabs starts as an empty ArrayList, and both
 * flags default to false.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class SearchHomeResult {

    @JSONField(name = "product_tabs")
    private ArrayList<ProductTag> productTabs = new ArrayList<>();

    @JSONField(name = "show_online_product")
    private boolean showOnlineProduct;

    @JSONField(name = "show_new_published")
    private boolean showNewPublished;

    public ArrayList<ProductTag> getProductTabs() {
        return productTabs;
    }

    public void setProductTabs(ArrayList<ProductTag> productTabs) {
        this.productTabs = productTabs;
    }

    public boolean isShowOnlineProduct() {
        return showOnlineProduct;
    }

    public void setShowOnlineProduct(boolean showOnlineProduct) {
        this.showOnlineProduct = showOnlineProduct;
    }

    public boolean isShowNewPublished() {
        return showNewPublished;
    }

    public void setShowNewPublished(boolean showNewPublished) {
        this.showNewPublished = showNewPublished;
    }
}
