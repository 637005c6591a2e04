/*
 * Adapter that inflates one product row layout per item and binds each item's product, its adapter
 * position and the bts string through the shared view holder; updateLike edits a matching
 * product's like state in place and redraws.
 */
package com.oblarel.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.view.commens.CityHunterProductViewHolder;

/**
 * Binds ProductItem entries. Every entry in datas is cast to
 * that type at bind time, so an entry of any other class would throw a ClassCastException here.
 */
public class CityHunterProductAdapter extends BaseRecyclerAdapter {

    /**
     * Passed unchanged to every bind call; set once in the constructor.
     */
    private String bts;

    public CityHunterProductAdapter(Context context, String bts) {
        super(context);
        this.bts = bts;
    }

    @Override
    public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
        CityHunterProductViewHolder holder = new CityHunterProductViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.cityhunter_product_item_listview, parent, false));
        return holder;
    }

    @Override
    public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseRecyclerAdapter.IItemDataType itemDataType = datas.get(position);
        ProductItem productItem = (ProductItem) itemDataType;
        CityHunterProductViewHolder viewHolder = (CityHunterProductViewHolder) holder;
        CityHunterProductViewHolder.bindAtPosition(mContext, viewHolder, productItem.product,position,bts);
    }

    /**
     * Walks datas in order and stops at the first type-0 item whose product_id equals
     * event.productId, so only one product changes even if the list holds duplicates. A positive
     * delta marks it liked, and a zero or negative one unliked; for example like_count 5 with
     * delta -1 becomes 4 with isLiked false. The whole list is redrawn, and if nothing matches
     * nothing changes.
     */
    public void updateLike(CityHunterProductFragment.UpdateLickeEvent event) {
        for (BaseRecyclerAdapter.IItemDataType item : datas) {
            if (item.getType() == 0) {
                NetCityHunterProduct product = ((ProductItem) item).product;
                if (product.product_id == event.productId) {
                    product.like_count += event.likeDelta;
                    product.isLiked = event.likeDelta > 0;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

}
