/*
 * Binds product rows for a recycler list and flips each product's wish flag when wishes are added
 * or removed. Items of type 0 are treated as ProductItem. Binding sizes the image to the screen
 * and passes the row to ProductHolder.bind with the source tag given at construction.
 */
package com.oblarel.view.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.ProductItem;
import com.oblarel.view.wish.CreateWishActivity;

import java.util.List;

public class ProductMoreListAdapter extends BaseRecyclerAdapter {

    private String sourceTag;

    public ProductMoreListAdapter(Context context, String sourceTag) {
        super(context);
        this.sourceTag = sourceTag;
    }

    @Override
    public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(mContext).inflate(R.layout.product_list_item, parent, false));
    }

    @Override
    public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductHolder productHolder = (ProductHolder) holder;
        NetCityHunterProduct product = ((ProductItem) datas.get(position)).product;
        // The image spans the screen minus 40dp, with a 335:252 aspect ratio; for example, a
        // 1080px screen at density 3 gives 1080 - 120 = 960px wide and 960 * 252 / 335 = 722px
        // high after truncation.
        int imageWidth = DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dpToPx(mContext, 40.0F);
        productHolder.productImage.getLayoutParams().width = imageWidth;
        productHolder.productImage.getLayoutParams().height = (int) (imageWidth * 252.0 / 335.0);
        productHolder.rootView.requestLayout();
        ProductHolder.bind(mContext, null, productHolder, product, position, sourceTag);
    }

    /**
     * Marks only the first type-0 product whose id matches, and notifies only when a match is
     * found.
     */
    public void updateAddWish(CreateWishActivity.CreateWishEvent event) {
        for (IItemDataType item : datas) {
            if (item.getType() != 0) {
                continue;
            }

            ProductItem productItem = (ProductItem) item;
            if (productItem.product.product_id == event.getProductId()) {
                productItem.product.isWishProduct = true;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Checks every item against every id, so several rows sharing an id are all cleared; it
     * notifies even when the list is empty or nothing matched.
     */
    public void updateDeleteWishes(List<Long> productIds) {
        for (IItemDataType item : datas) {
            for (int i = 0; i < productIds.size(); i++) {
                if (item.getType() == 0) {
                    ProductItem productItem = (ProductItem) item;
                    if (productItem.product.product_id == productIds.get(i).longValue()) {
                        productItem.product.isWishProduct = false;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
