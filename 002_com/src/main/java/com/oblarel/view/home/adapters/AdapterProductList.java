/*
 * Binds product cards from an ElementProduct for the home screen and hands each row's drawing to
 * HolderItemProduct.bindProduct. Each card's tracking tag combines the controller's city id, the
 * element's title and the card's one-based position.
 */
package com.oblarel.view.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.view.home.CityHunterNewHomeFragment;
import com.oblarel.view.home.CityHunterNewHomeUiController;
import com.oblarel.view.home.holders.HolderItemProduct;
import com.oblarel.view.home.items.ElementProduct;

import java.util.ArrayList;

public class AdapterProductList extends RecyclerView.Adapter {
    private ArrayList<NetCityHunterProduct> products = new ArrayList<>();
    private Context context;
    private CityHunterNewHomeUiController uiController;
    private ElementProduct productElement;

    public AdapterProductList(Context context, CityHunterNewHomeUiController uiController) {
        this.context = context;
        this.uiController = uiController;
    }

    /**
     * Stores the element even when it is null, but replaces the product list only when the element
     * and its product list are both non-null; the adapter is notified in every case.
     */
    public void setData(ElementProduct productElement) {
        this.productElement = productElement;
        if (this.productElement != null) {
            if (this.productElement.getProduct() != null) {
                this.products.clear();
                this.products.addAll(productElement.getProduct());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HolderItemProduct(LayoutInflater.from(context).inflate(R.layout.hunter_home_module_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HolderItemProduct hunter = (HolderItemProduct) holder;
        final NetCityHunterProduct item = products.get(position);

        // The one-based position goes into the tag, while the zero-based position and the item
        // count go to bindProduct; the element title is read at bind time.
        HolderItemProduct.bindProduct(context, hunter, item, position,
                CityHunterNewHomeFragment.BtsUtil.elementTag(uiController.getCityId(), productElement.getTitle(), position + 1),
                getItemCount());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
