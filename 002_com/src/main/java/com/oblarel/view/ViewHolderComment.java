/*
 * Holds the views of a single comment row: avatar, comment text, rating bar, time, product title,
 * a top content area and a shadow view, each found by id once when the holder is created.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewHolderComment extends RecyclerView.ViewHolder {
    public View topContentView;
    public SimpleDraweeView headerImage;
    public TextView commentView;
    /**
     * Custom rating bar from the customview package; binding code sets its value.
     */
    public OblaRelRatingBar ratingBar;
    public TextView commentTimeView;
    /**
     * Plain View references with no cast, for top_content and shadow, which are only shown or
     * hidden.
     */
    public View shadowView;
    public TextView productTitleView;

    public ViewHolderComment(View viewItem) {
        super(viewItem);
        topContentView = viewItem.findViewById(R.id.top_content);
        commentView = (TextView) viewItem.findViewById(R.id.tv_comment);
        commentTimeView = (TextView) viewItem.findViewById(R.id.tv_comment_time);
        headerImage = (SimpleDraweeView) viewItem.findViewById(R.id.tv_header);
        ratingBar = (OblaRelRatingBar) viewItem.findViewById(R.id.tv_star);
        shadowView = viewItem.findViewById(R.id.shadow);
        productTitleView = (TextView) viewItem.findViewById(R.id.tv_product_title);
    }
}
