/*
 * Holds a RecyclerView row for a user description, binding its text view and image view by id so
 * the adapter can fill them without repeated lookups.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;

public class ViewHolderOtherDesc extends RecyclerView.ViewHolder {
    public TextView descText;
    public ImageView descImage;
    public ViewHolderOtherDesc(View parent) {
        super(parent);
        descText = (TextView) parent.findViewById(R.id.tv_user_desc);
        descImage = (ImageView) parent.findViewById(R.id.iv_user_desc);
    }
}
