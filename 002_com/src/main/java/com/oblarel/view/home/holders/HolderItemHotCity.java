/*
 * Looks up the cover image and name label of one hot-city card once, so that a binding adapter can
 * fill them without searching again.
 */
package com.oblarel.view.home.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class HolderItemHotCity extends RecyclerView.ViewHolder {
    /**
     * This field shadows the base class's itemView while holding the same view; layout is a third
     * reference to that view.
     */
    public View itemView;
    public View layout;
    public SimpleDraweeView cover;
    public TextView name;

    public HolderItemHotCity(View itemView) {
        super(itemView);
        this.itemView = itemView;
        layout = itemView;
        cover = ((SimpleDraweeView) itemView.findViewById(R.id.hot_city_cover));
        name = (TextView) itemView.findViewById(R.id.hot_city_name);
    }
}
