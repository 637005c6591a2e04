/*
 * Callback the adapter fires on a touch-down so the host can begin dragging that row.
 */
package com.oblarel.cityhunter.editproductphoto;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
