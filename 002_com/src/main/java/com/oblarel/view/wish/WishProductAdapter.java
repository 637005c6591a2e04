/*
 * Binds the rows of one wish's product list. Position 0 is a title row with the wish name and
 * product count, and every other position is a product drawn by ProductHolder.bind, which also
 * receives this adapter. Through onRemove it removes a row, clears the list once only the title
 * row remains, and posts a ProductCountEvent that both wish fragments react to.
 */
package com.oblarel.view.wish;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.ProductItem;
import com.oblarel.view.home.ProductHolder;
import com.oblarel.view.home.RemoveCallback;

import java.util.List;

public class WishProductAdapter extends BaseRecyclerAdapter implements RemoveCallback {

    /**
     * Passed unchanged to ProductHolder.bind for every product row.
     */
    private String source;
    private long wishId;
    private String wishName;

    public class ProductTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        private TextView countView;

        public ProductTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_list_name);
            countView = (TextView)itemView.findViewById(R.id.tv_list_count);
        }
    }

    // position 0 is the title row, the rest are products
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public WishProductAdapter(Context context, String source) {
        super(context);
        this.source = source;
    }

    @Override
    public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            return new ProductTitleHolder(LayoutInflater.from(mContext).inflate(R.layout.item_product_title,parent,false));
        }
        return new ProductHolder(LayoutInflater.from(mContext).inflate(R.layout.product_list_item, parent, false));
    }

    @Override
    public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(position == 0){
            ProductTitleHolder titleHolder = (ProductTitleHolder)holder;
            titleHolder.titleView.setText(wishName);
            // The title row is not counted, so four rows show a count of 3.
            titleHolder.countView.setText(datas.size()-1 + "个活动" );
        }else{
            ProductHolder productHolder = (ProductHolder)holder;
            NetCityHunterProduct product = ((ProductItem) datas.get(position)).product;
            // The image spans the screen minus 40 dp and keeps a 320:175 ratio, so a 960 px width
            // gives a height of 525.
            int productImageWidth = DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dpToPx(mContext, 40.0F);
            productHolder.productImage.getLayoutParams().width = productImageWidth;
            ViewGroup.LayoutParams layoutParams = productHolder.productImage.getLayoutParams();
            layoutParams.height = (int) (productImageWidth * 175.0 / 320.0);

            productHolder.rootView.requestLayout();
            ProductHolder.bind(mContext, this, productHolder, product, position, source);
        }
    }

    /**
     * Clears isWishProduct on rows whose view type is 0 and whose product id appears in ids, then
     * redraws everything.
     */
    public void updateDeleteWishes(List<Long> ids) {
        for (BaseRecyclerAdapter.IItemDataType data : datas) {
            if (data.getType() == 0) {
                for (int i = 0; i < ids.size(); i++) {
                    NetCityHunterProduct product = ((ProductItem) data).product;
                    if (product.product_id == ids.get(i)) {
                        product.isWishProduct = false;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For example, with a title row plus two products, removing one leaves two rows and publishes
     * a count of 1. Removing the last product leaves only the title row, so the list is emptied
     * and the count sent is 0.
     */
    @Override
    public void onRemove(int position) {
        remove(position);
        if (datas.size() == 1 && ((ProductItem) datas.get(0)).product == null ){
            datas.clear();
            notifyDataSetChanged();
        }
        publishProductCount();
    }

    public void setmWishId(long id) {
        this.wishId = id;
    }

    /**
     * Nothing is sent when the RxBus has no observers.
     */
    private void publishProductCount() {
        if (!RxBus.getInstance().hasObservers()) {
            return;
        }
        WishDetailActivity.ProductCountEvent e = new WishDetailActivity.ProductCountEvent();
        e.setWishId(wishId);
        e.setCount(datas.isEmpty() ? 0:datas.size()-1);
        RxBus.getInstance().send(e);
    }

    public void setmWishName(String wishName){
        this.wishName = wishName;
    }
}
