package com.oblarel.view;

import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.gallery.Image;
import com.oblarel.view.drag.DragController;

/**
 * Long-click handler for a photo cell. It starts dragging that photo and shows how many photos the
 * drag carries.
 */
class TripPhotoToPoiActivity$PhotosAdapter$1 implements View.OnLongClickListener {
    final TripPhotoToPoiActivity$PhotosAdapter adapter;

    TripPhotoToPoiActivity$PhotosAdapter$1(TripPhotoToPoiActivity$PhotosAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view)
    {
        boolean handled = false;
        // Only acts in touch mode. Otherwise it returns false, so the long click is not consumed.
        if (view.isInTouchMode())
        {
            this.adapter.activity.dragContainer.setIsDraging(true);
            TextView countText = (TextView)view.findViewById(R.id.tv_count);
            countText.setVisibility(0);
            // The container's tag is the adapter position, set again on every bind in getView.
            int position = (Integer)view.getTag();
            this.adapter.activity.draggedImage = (Image)this.adapter.activity.images.get(position);
            // Counts only selected photos, because deselection deletes the key instead of storing
            // false.
            int size = this.adapter.activity.photosAdapter.selectedPositions.size();
            // the dragged photo is counted as well when it is not selected yet
            countText.setText("" + (!this.adapter.activity.photosAdapter.selectedPositions.get(position) ? size + 1 : size));
            Integer tag = position;
            this.adapter.activity.dragController.startDrag(view, countText, this.adapter.holder.dragLayer, tag, DragController.DRAG_ACTION_DEFAULT);
            handled = true;
        }
        return handled;
    }
}
