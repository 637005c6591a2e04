package com.oblarel.view;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.gallery.Image;
import com.oblarel.view.drag.DragLayer;

import java.util.ArrayList;

/**
 * Grid adapter over activity.images. Selection is kept in selectedPositions, keyed by adapter
 * position.
 */
class TripPhotoToPoiActivity$PhotosAdapter extends BaseAdapter {
    /**
     * Refers to the holder of the cell bound most recently, not one holder per cell.
     */
    TripPhotoToPoiActivity$PhotosAdapter$ViewHolder holder;
    SparseBooleanArray selectedPositions = new SparseBooleanArray();
    final TripPhotoToPoiActivity activity;

    public TripPhotoToPoiActivity$PhotosAdapter(TripPhotoToPoiActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return this.activity.images.size();
    }

    /**
     * getItem always returns null and getItemId always returns 0, so callers index activity.images
     * directly.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0L;
    }

    /** Returns the dragged image first, followed by the other selected images. */
    public ArrayList<Image> getSelectedImages()
    {
        ArrayList list = new ArrayList<>();
        int size = this.selectedPositions.size();
        // draggedImage comes first even when it is not selected. It must be set before this call,
        // because equals is called on it. Example: selected {2, 5} with position 5 dragged gives
        // [image5, image2].
        list.add(this.activity.draggedImage);
        for (int i = 0; i < size; i++)
            if (this.selectedPositions.valueAt(i))
            {
                int key = this.selectedPositions.keyAt(i);
                Image image = (Image)this.activity.images.get(key);
                if (!this.activity.draggedImage.equals(image))
                    list.add(image);
            }
        return list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Listeners are attached only when a cell is inflated. Recycled cells keep them and only
        // get new tags and content.
        if (view == null)
        {
            view = LayoutInflater.from(this.activity.context).inflate(2130903546, null);
            this.holder = new TripPhotoToPoiActivity$PhotosAdapter$ViewHolder(this);
            this.holder.image = (ImageView)view.findViewById(2131493327);
            this.holder.dragLayer = (DragLayer)view.findViewById(R.id.dl_shadow_holder);
            this.holder.container = (RelativeLayout)view.findViewById(2131493326);
            this.holder.deleteButton = (ImageButton)view.findViewById(R.id.ib_delete);
            view.setTag(this.holder);
            this.holder.dragLayer.setDragController(this.activity.dragController);
            this.holder.container.setOnLongClickListener(new TripPhotoToPoiActivity$PhotosAdapter$1(this));
            this.holder.container.setOnClickListener(new TripPhotoToPoiActivity$PhotosAdapter$2(this));
        }
        else
        {
            this.holder = (TripPhotoToPoiActivity$PhotosAdapter$ViewHolder)view.getTag();
        }
        this.holder.dragLayer.setVisibility(0);
        // Re-tagged on every bind because a recycled cell moves to a new position. Both click
        // listeners read this tag.
        this.holder.container.setTag(Integer.valueOf(position));
        this.holder.dragLayer.setTag("dl" + position);
        Image image = (Image)this.activity.images.get(position);
        // When there is no cached thumbnail, loading is handed to the activity.
        if (image.thumbnail != null)
            this.holder.image.setImageBitmap(image.thumbnail);
        else
            this.activity.loadThumbnail(image, this.holder.image);
        // The delete button is visible (0) only for selected photos. Unselected photos get GONE
        // (8).
        if (this.selectedPositions.get(position, false))
            this.holder.deleteButton.setVisibility(0);
        else
            this.holder.deleteButton.setVisibility(8);
        return view;
    }
}
