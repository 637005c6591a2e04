/*
 * Holds a search-result section title row: the item view as rootView and its tv_title text.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;

public class ViewHolderDestinationSearchResultTitle extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView titleView;

    public ViewHolderDestinationSearchResultTitle(View viewItem) {
        super(viewItem);
        rootView = viewItem;
        titleView = (TextView) viewItem.findViewById(R.id.tv_title);
    }
}
