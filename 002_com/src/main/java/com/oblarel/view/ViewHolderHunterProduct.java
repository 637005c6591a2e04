/*
 * Holds one product card: avatar and cover images, address, date, like count, name, tag, a flow
 * layout of tags, two currency-and-price pairs, sold-out and sold-count labels and a background
 * image. The constructor finds each by id once, so binding code only sets values.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.customview.FlowLayout;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewHolderHunterProduct extends RecyclerView.ViewHolder {
    public View rootView;
    public SimpleDraweeView avatarImage;
    public TextView addressView;
    public SimpleDraweeView coverImage;
    public TextView dateView;
    public TextView productNameView;
    public TextView productTagView;
    /**
     * FlowLayout from the customview package; tag views are added to it when binding.
     */
    public FlowLayout tagsLayout;
    public TextView currencyView;
    public TextView priceView;
    public TextView likeView;
    /**
     * Second currency and price read from tvCurrency1 and tvProductPrice1, kept apart from the
     * first pair.
     */
    public TextView secondCurrencyView;
    public TextView secondPriceView;
    public TextView soldOutView;
    public TextView soldCountView;
    /**
     * A plain ImageView, unlike the two SimpleDraweeView images above.
     */
    public ImageView backgroundImage;

    public ViewHolderHunterProduct(View viewItem) {
        super(viewItem);
        rootView = viewItem;
        avatarImage = (SimpleDraweeView) viewItem.findViewById(R.id.ivAvatar);
        coverImage = (SimpleDraweeView) viewItem.findViewById(R.id.ivProductCover);
        addressView = (TextView) viewItem.findViewById(R.id.tvAddress);
        dateView = (TextView) viewItem.findViewById(R.id.tvDate);
        likeView = (TextView) viewItem.findViewById(R.id.tvLike);
        productNameView = (TextView) viewItem.findViewById(R.id.tvProductName);
        productTagView = (TextView) viewItem.findViewById(R.id.tvProductTag);
        tagsLayout = (FlowLayout) viewItem.findViewById(R.id.flTags);
        currencyView = (TextView) viewItem.findViewById(R.id.tvCurrency);
        priceView = (TextView) viewItem.findViewById(R.id.tvProductPrice);
        secondCurrencyView = (TextView) viewItem.findViewById(R.id.tvCurrency1);
        secondPriceView = (TextView) viewItem.findViewById(R.id.tvProductPrice1);
        soldOutView = (TextView) viewItem.findViewById(R.id.tvProductSoldOut);
        soldCountView = (TextView) viewItem.findViewById(R.id.sold_count);
        backgroundImage = (ImageView) viewItem.findViewById(R.id.ivBg);
    }
}
