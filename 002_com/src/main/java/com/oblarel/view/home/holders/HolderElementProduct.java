/*
 * Wraps a product section around a nested RecyclerView that scrolls horizontally. The product
 * cards come from an AdapterProductList built with the screen's controller.
 */
package com.oblarel.view.home.holders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oblarel.R;
import com.oblarel.view.home.CityHunterNewHomeUiController;
import com.oblarel.view.home.MyProductDivider;
import com.oblarel.view.home.adapters.AdapterProductList;

public class HolderElementProduct extends RecyclerView.ViewHolder {
    public RecyclerView recyclerView;
    /**
     * Public so that HomeDataAdapter can hand it each ElementProduct it binds; it is created once
     * and reused whenever this row is recycled.
     */
    public AdapterProductList productAdapter;

    public HolderElementProduct(Context context, CityHunterNewHomeUiController controller, View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
        productAdapter = new AdapterProductList(context,controller);
        MyProductDivider mDivider = new MyProductDivider(context, 0, 28);
        recyclerView.setAdapter(productAdapter);
    }
}
