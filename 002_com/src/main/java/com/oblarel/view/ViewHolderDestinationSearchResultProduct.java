/*
 * Holds a search-result row that shows two products side by side, with parallel left and right
 * sets of container, image, title, rating-and-comment text, country and price, all found by id
 * once in the constructor. rootView is the whole item view itself.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewHolderDestinationSearchResultProduct extends RecyclerView.ViewHolder {
    public View rootView;
    public SimpleDraweeView leftImage;
    public TextView leftTitleView;
    public TextView leftCommentInfoView;
    public TextView leftCountryView;
    public TextView rightCountryView;
    public TextView leftPriceView;
    public TextView rightPriceView;
    /**
     * The left and right containers wrap each column, so a row with a single product can hide one
     * of them.
     */
    public RelativeLayout leftContainer;

    public RelativeLayout rightContainer;

    public SimpleDraweeView rightImage;

    public TextView rightTitleView;

    public TextView rightCommentInfoView;

    public ViewHolderDestinationSearchResultProduct(View viewItem) {
        super(viewItem);
        rootView = viewItem;
        leftContainer = (RelativeLayout) viewItem.findViewById(R.id.ll_left);
        rightContainer = (RelativeLayout) viewItem.findViewById(R.id.ll_right);
        leftImage = (SimpleDraweeView) viewItem.findViewById(R.id.left_simple);
        rightImage = (SimpleDraweeView) viewItem.findViewById(R.id.right_simple);
        // The left title uses the id text and the right one text_right; the other pairs follow the
        // same base-name and _right pattern.
        leftTitleView = (TextView) viewItem.findViewById(R.id.text);
        rightTitleView = (TextView) viewItem.findViewById(R.id.text_right);
        leftCommentInfoView = (TextView) viewItem.findViewById(R.id.start_and_comment);
        rightCommentInfoView = (TextView) viewItem.findViewById(R.id.right_start_and_comment);
        leftCountryView = (TextView) viewItem.findViewById(R.id.tv_country);
        rightCountryView = (TextView) viewItem.findViewById(R.id.tv_country_right);
        leftPriceView = (TextView) viewItem.findViewById(R.id.tv_price);
        rightPriceView = (TextView) viewItem.findViewById(R.id.tv_price_right);
    }
}
