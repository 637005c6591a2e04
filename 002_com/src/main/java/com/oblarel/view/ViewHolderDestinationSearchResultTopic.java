/*
 * Holds a search-result topic row: the item view as rootView plus title and subtitle text views
 * found by id.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;

public class ViewHolderDestinationSearchResultTopic extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView titleView;
    public TextView subtitleView;

    public ViewHolderDestinationSearchResultTopic(View viewItem) {
        super(viewItem);
        rootView = viewItem;
        titleView = (TextView) viewItem.findViewById(R.id.tv_title);
        subtitleView = (TextView) viewItem.findViewById(R.id.tv_sub_title);
    }
}
