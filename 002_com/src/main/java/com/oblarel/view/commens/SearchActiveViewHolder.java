/*
 * Holds the views of one product row in search results and fills them from a NetCityHunterProduct
 * in bind. The cover is requested at a 128dp square, and address and distance share a line. Price
 * colour and a sold-out icon follow isCanSell, while a Sale/New label and a struck-through
 * original price follow the discount and is_new fields. Tapping the content area opens the product
 * page with the given source.
 */
package com.oblarel.view.commens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.WebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SearchActiveViewHolder extends RecyclerView.ViewHolder {

    public TextView labelView;

    public TextView descView;

    public TextView locView;

    public TextView distanceView;

    public TextView priceView;

    public TextView activeLabelView;

    public TextView originalPriceView;

    public TextView originalPriceIconView;

    public TextView moreView;

    public TextView priceIconView;

    public SimpleDraweeView coverView;

    public ImageView lootIconView;

    public RelativeLayout rootLayout;

    public RelativeLayout contentLayout;

    public SearchActiveViewHolder(View itemView) {
        super(itemView);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.layout_root);
        labelView = (TextView) itemView.findViewById(R.id.tv_lable);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_active_cover);
        descView = (TextView) itemView.findViewById(R.id.tv_active_des);
        locView = (TextView) itemView.findViewById(R.id.tv_active_loc);
        distanceView = (TextView) itemView.findViewById(R.id.tv_active_distance);
        activeLabelView = (TextView) itemView.findViewById(R.id.tv_active_lable);
        priceView = (TextView) itemView.findViewById(R.id.tv_active_price);
        originalPriceView = (TextView) itemView.findViewById(R.id.tv_original_price);
        originalPriceIconView = (TextView) itemView.findViewById(R.id.tv_original_price_icon);
        moreView = (TextView) itemView.findViewById(R.id.tv_active_more);
        lootIconView = (ImageView) itemView.findViewById(R.id.iv_loot_all);
        priceIconView = (TextView)itemView.findViewById(R.id.tv_price_icon);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_active_content);
    }

    public void bind(final Context context, final NetCityHunterProduct product, final String source) {

        FrescoManager.load(product.getTitle_page()).resize(Utility.dipToPx(context, 128.0F), Utility.dipToPx(context, 128.0F)).into(coverView);
        descView.setText(product.getTitle());
        // The bullet goes before the distance only when both address and distance are present.
        // Otherwise each text is set as it is, so an empty one leaves no stray separator.
        if (!TextUtils.isEmpty(product.getAddress()) && !TextUtils.isEmpty(product.getDistance())) {
            locView.setText(product.getAddress());
            distanceView.setText("   \u2022   " + product.getDistance());
        } else {
            locView.setText(product.getAddress());
            distanceView.setText(product.getDistance());
        }

        // Each branch sets the icon and both text colours, so a recycled row never keeps the
        // previous product's sold-out look.
        if(product.isCanSell()){
            lootIconView.setVisibility(View.GONE);
            priceView.setTextColor(context.getResources().getColor(R.color.chh_accent));
            priceIconView.setTextColor(context.getResources().getColor(R.color.chh_accent));
        } else {
            lootIconView.setVisibility(View.VISIBLE);
            priceView.setTextColor(context.getResources().getColor(R.color.hintColor));
            priceIconView.setTextColor(context.getResources().getColor(R.color.hintColor));
        }

        // The strikethrough flag is ORed into the current paint flags, so other flags are kept and
        // repeated binds leave it set only once.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Label priority: a discount shows "Sale", with the discount as the price and the regular
        // price as the original. Otherwise is_new shows "New"; otherwise there is no label. With
        // both fields set, the row shows "Sale". The original-price text is cleared whenever there
        // is no discount.
        if (!TextUtils.isEmpty(product.getDiscount_price())) {
            activeLabelView.setText("Sale");
            activeLabelView.setVisibility(View.VISIBLE);
            priceView.setText(product.getDiscount_price());
            originalPriceView.setText(product.getPrice());
        } else if (!TextUtils.isEmpty(product.getIs_new())) {
            activeLabelView.setText("New");
            activeLabelView.setVisibility(View.VISIBLE);
            priceView.setText(product.getPrice());
            originalPriceView.setText("");
        } else {
            activeLabelView.setVisibility(View.GONE);
            priceView.setText(product.getPrice());
            originalPriceView.setText("");
        }
        // INVISIBLE rather than GONE keeps the original-price views taking their space, so rows
        // with and without a discount keep the same layout.
        if (!TextUtils.isEmpty(product.getDiscount_price())) {
            originalPriceView.setVisibility(View.VISIBLE);
            originalPriceIconView.setVisibility(View.VISIBLE);
        } else {
            originalPriceView.setVisibility(View.INVISIBLE);
            originalPriceIconView.setVisibility(View.INVISIBLE);
        }

        // Only the content area is clickable. It opens the product page with the source unchanged,
        // unlike the card holder, which may append a position.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                WebViewActivity.launchProduct(context, product.getProduct_id(), source);
            }
        });
    }

    public void showPlaceholderToast(Activity context, String label, String city, double latitude, double longitude, String source) {
        ToastUtils.showToast(context, "产品列表页面，tobecontinue");
    }
}
