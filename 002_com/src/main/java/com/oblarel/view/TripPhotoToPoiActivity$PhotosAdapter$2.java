package com.oblarel.view;

import android.view.View;

/**
 * Click handler that toggles the clicked photo's selection.
 */
class TripPhotoToPoiActivity$PhotosAdapter$2 implements View.OnClickListener {
    final TripPhotoToPoiActivity$PhotosAdapter adapter;

    TripPhotoToPoiActivity$PhotosAdapter$2(TripPhotoToPoiActivity$PhotosAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view)
    {
        int position = (Integer)view.getTag();
        // Deselecting deletes the key rather than putting false. This keeps
        // selectedPositions.size() equal to the number of selected photos, which the drag badge
        // relies on.
        if (!this.adapter.activity.photosAdapter.selectedPositions.get(position))
            this.adapter.activity.photosAdapter.selectedPositions.put(position, true);
        else
            this.adapter.activity.photosAdapter.selectedPositions.delete(position);
        this.adapter.activity.photosAdapter.notifyDataSetChanged();
    }
}
