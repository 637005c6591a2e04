/*
 * Holds the views of one place row; PoiAdapter.getView fills it once per inflated row and keeps it
 * as the row's tag for reuse when rows are recycled.
 */
package com.oblarel.view;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class TripPhotoToPoiActivity$PoiAdapter$ViewHolder {
    public TextView countText;
    public ImageView image;
    public TextView title;
    public RelativeLayout countContainer;
    public ImageView categoryBackground;
    public ImageView categoryIcon;
    final TripPhotoToPoiActivity$PoiAdapter adapter;

    TripPhotoToPoiActivity$PoiAdapter$ViewHolder(TripPhotoToPoiActivity$PoiAdapter adapter) {
        this.adapter = adapter;
    }
}
