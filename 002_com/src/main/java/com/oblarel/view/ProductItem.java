/*
 * Wraps one city-hunter product as a recycler list item whose view type is always 0.
 */
package com.oblarel.view;

import com.oblarel.net.bean.NetCityHunterProduct;

public class ProductItem implements BaseRecyclerAdapter.IItemDataType {
    public NetCityHunterProduct product;

    public ProductItem(NetCityHunterProduct product) {
        this.product = product;
    }

    @Override
    public int getType() {
        return 0;
    }
}
