/*
 * Holds the views of one photo grid cell; PhotosAdapter.getView fills it once per inflated cell
 * and stores it as the cell's tag, so recycled cells skip the view lookups.
 */
package com.oblarel.view;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblarel.view.drag.DragLayer;

class TripPhotoToPoiActivity$PhotosAdapter$ViewHolder {
    public DragLayer dragLayer;
    public ImageView image;
    public RelativeLayout container;
    public ImageButton deleteButton;
    final TripPhotoToPoiActivity$PhotosAdapter adapter;

    TripPhotoToPoiActivity$PhotosAdapter$ViewHolder(TripPhotoToPoiActivity$PhotosAdapter adapter) {
        this.adapter = adapter;
    }
}
