/*
 * Shows NetCityHunterProduct cards in a RecyclerView, each with a cover image, title, like count
 * and price, plus a struck-through old price when a discount price exists. Every card is
 * wrap-content sized except the last, which is stretched to the parent's width. Each holder keeps
 * the adapter that created it and, on tap, asks that adapter for its current item click listener,
 * passing the holder's layout position. The list is set by reference through replaceData, which
 * also refreshes the view, or through setCityHunterProducts, which does not.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class HunterProductMapModeAdapter extends RecyclerView.Adapter {
    /**
     * Null until data is set; getItemCount treats null as zero items.
     */
    private List<NetCityHunterProduct> products;
    /**
     * Held per adapter; holders created by this adapter read it at click time.
     */
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProductViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    /**
     * Use this rather than setCityHunterProducts when the list is already on screen, since only
     * this method calls notifyDataSetChanged.
     */
    public void replaceData(List<NetCityHunterProduct> products) {
        setCityHunterProducts(products);
        notifyDataSetChanged();
    }

    public void setCityHunterProducts(List<NetCityHunterProduct> products) {
        this.products = products;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * viewType is ignored and every row uses the same layout. The adapter link set here is what
     * lets the holder's click handler reach itemClickListener.
     */
    public ViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(parent.getContext(), parent, R.layout.hunterproduct_mapmode_product_item);
        holder.adapter = this;
        return holder;
    }

    public void bindProductViewHolder(ViewHolder viewHolder, int position) {
        View v = viewHolder.itemView;
        // Non-last rows get a fresh wrap-content params object, so a recycled holder that was once
        // the last row loses its match-parent width.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // the last item stretches to the full width
        if (position == getItemCount() - 1 && v.getLayoutParams() != null) {
            // For the last position, e.g. position 4 of 5, the view's existing params are reused
            // so their other settings stay, and only the width becomes MATCH_PARENT. A view with
            // no params yet falls back to wrap-content.
            lp = v.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        v.setLayoutParams(lp);
        viewHolder.bindData(products.get(position));
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_cover)
        protected SimpleDraweeView mImageCover;
        @Bind(R.id.text_product_name)
        protected TextView mTextViewProductName;
        @Bind(R.id.text_like)
        protected TextView mTextViewLikeCount;
        @Bind(R.id.text_price)
        protected TextView mTextViewPrice;
        @Bind(R.id.text_old_price)
        protected TextView mTextViewOldPrice;
        @Bind(R.id.ll_old_price)
        protected LinearLayout mLinearLayoutOldPrice;

        private Context context;
        private HunterProductMapModeAdapter adapter;

        public ViewHolder(Context context, ViewGroup root, int resId) {
            super(LayoutInflater.from(context).inflate(resId, root, false));
            this.context = context;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The adapter link and the listener may each be null, and a tap then does
                    // nothing. getLayoutPosition gives the position as currently laid out, not the
                    // one at bind time.
                    if (adapter != null && adapter.itemClickListener != null) {
                        adapter.itemClickListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }

        public void bindData(NetCityHunterProduct product) {
            mImageCover.setImageURI(Uri.parse(product.title_page));
            mTextViewProductName.setText(product.title);
            mTextViewLikeCount.setText(context.getString(R.string.detail_like_count, product.like_count));
            // A null or empty discount shows only the regular price. Otherwise the discount
            // becomes the main price and the regular price is shown struck through.
            if (TextUtils.isEmpty(product.getDiscount_price())) {
                mLinearLayoutOldPrice.setVisibility(View.GONE);
                mTextViewPrice.setText(product.getPrice());
            } else {
                mLinearLayoutOldPrice.setVisibility(View.VISIBLE);
                mTextViewPrice.setText(product.getDiscount_price());
                mTextViewOldPrice.setText(product.getPrice());
                // OR-ing the strike flag into the current flags keeps the paint's other flags set.
                mTextViewOldPrice.getPaint().setFlags(mTextViewOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

}
