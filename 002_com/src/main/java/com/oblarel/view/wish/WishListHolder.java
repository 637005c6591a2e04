/*
 * Holds the cover image and name of one wish row and reports clicks on the whole row to the given
 * listener, along with the row's adapter position.
 */
package com.oblarel.view.wish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class WishListHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView cover;
    public TextView nameView;

    /**
     * The position is read when the click happens, so it matches the row's current place and may
     * be RecyclerView.NO_POSITION during layout changes.
     */
    public WishListHolder(View itemView, IRecycleViewItemClick listener) {
        super(itemView);
        cover = (SimpleDraweeView)itemView.findViewById(R.id.sdv_wish_cover);
        nameView = (TextView)itemView.findViewById(R.id.tv_wish_name);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onItemClick(v, getAdapterPosition());
            }
        });
    }
}
