/* Stand-in for daimajia's RecyclerSwipeAdapter (not served): a RecyclerView adapter whose rows hold a SwipeLayout
   (found by getSwipeLayoutResourceId); its item manager, which onBindViewHolder hands each row to, keeps which rows
   are open. */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.util.Attributes;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }
}
