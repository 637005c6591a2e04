/*
 * Holds a RecyclerView row whose only bound view is the user_info_more text, for the adapter to
 * fill.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;

public class ViewHolderMore extends RecyclerView.ViewHolder {
    public TextView moreText;

    public ViewHolderMore(View parent) {
        super(parent);
        moreText = (TextView) parent.findViewById(R.id.user_info_more);
    }
}
