/*
 * Recycler adapter for product rows. It inflates and sizes each product card and keeps each
 * product's wish flag in step with wish-list events. Rows live in the base class's datas list,
 * where type 0 items are ProductItems carrying a NetCityHunterProduct. The optional
 * DataStateCallback is told each time data is loaded.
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

public class ProductListAdapter extends BaseRecyclerAdapter {

    /**
     * Passed unchanged into ProductHolder.bind for every row.
     */
    private String source;
    private DataStateCallback dataStateCallback;

    public ProductListAdapter(Context context,
                              DataStateCallback dataStateCallback,
                              String source) {
        super(context);
        this.source = source;
        this.dataStateCallback = dataStateCallback;
    }

    /**
     * The callback runs after the base class has handled the data, and is skipped when none was
     * given.
     */
    @Override
    protected void initData(List<IItemDataType> data, boolean update) {
        super.initData(data, update);
        if (dataStateCallback != null) {
            dataStateCallback.onDataReady();
        }
    }

    @Override
    public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(mContext).inflate(R.layout.product_list_item, parent, false));
    }

    @Override
    public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductHolder productHolder = (ProductHolder) holder;
        NetCityHunterProduct product = ((ProductItem)datas.get(position)).product;

        // The image spans the screen width minus 40 dp and keeps a 335:252 ratio. A 1080 px screen
        // with 40 dp = 120 px gives 960 x 722.
        int imageWidth = DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dpToPx(mContext, 40.0F);
        productHolder.productImage.getLayoutParams().width = imageWidth;
        productHolder.productImage.getLayoutParams().height = (int)(imageWidth * 252.0 / 335.0);
        productHolder.rootView.requestLayout();

        ProductHolder.bind(mContext, null, productHolder, product, position, source);
    }

    /**
     * Marks the first type-0 product whose id matches the event as a wish and refreshes; other
     * rows are left as they are.
     */
    public void updateAddWish(CreateWishActivity.CreateWishEvent event) {

        for (IItemDataType iItemDataType : datas) {

            if (iItemDataType.getType() == 0) {
                NetCityHunterProduct product = ((ProductItem)iItemDataType).product;
                if (product.product_id == event.getProductId()) {
                    product.isWishProduct = true;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Clears the wish flag of every type-0 product whose id is in the list, then refreshes once,
     * even when nothing matched.
     */
    public void updateDeleteWishes(List<Long> productIds) {
        for (IItemDataType iItemDataType : datas) {
            if (iItemDataType.getType() != 0) {
                continue;
            }

            NetCityHunterProduct product = ((ProductItem)iItemDataType).product;
            for (int i=0; i<productIds.size(); i++) {
                if (product.product_id == productIds.get(i)) {
                    product.isWishProduct = false;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Lets the owner react once the adapter has received a new data set.
     */
    public interface DataStateCallback {
        void onDataReady();
    }

}
