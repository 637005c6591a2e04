/*
 * Backs the photo grid from activity.images and tracks a multi-selection by grid position in a
 * sparse boolean array. A tap toggles one position and redraws the grid, so only selected cells
 * show the delete button. A long press in touch mode records the pressed image as
 * activity.draggedImage, shows a count badge and starts a drag through the activity's drag
 * controller. getSelectedImages then builds the dragged set from that image and the selection. The
 * position stored as each container's tag in getView is what links a cell to both listeners.
 */
package com.oblarel.view;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.gallery.Image;
import com.oblarel.view.drag.DragController;
import com.oblarel.view.drag.DragLayer;

import java.util.ArrayList;

class TripPhotoToPoiActivity$PhotosAdapter extends BaseAdapter {
    /**
     * Scratch reference reused by every getView call; the holder that belongs to a cell lives in
     * that cell's tag.
     */
    TripPhotoToPoiActivity$PhotosAdapter$ViewHolder holder;
    /**
     * Keys are grid positions, and a key is present only while its cell is selected, because a
     * second tap deletes it rather than storing false.
     */
    SparseBooleanArray selectedPositions = new SparseBooleanArray();
    final TripPhotoToPoiActivity activity;

    public TripPhotoToPoiActivity$PhotosAdapter(TripPhotoToPoiActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        // The count follows activity.images, so the positions passed to getView index straight
        // into that list.
        return this.activity.images.size();
    }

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
        list.add(this.activity.draggedImage);
        for (int i = 0; i < size; i++)
            if (this.selectedPositions.valueAt(i))
            {
                int key = this.selectedPositions.keyAt(i);
                Image image = this.activity.images.get(key);
                // This stops the dragged image from being added twice. With positions 1 and 3
                // selected and images[3] dragged, the result is [images[3], images[1]].
                if (!this.activity.draggedImage.equals(image))
                    list.add(image);
            }
        return list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Inflating the cell, filling the holder and attaching listeners happen only for a new
        // cell. The listeners read the position from the tag at click time, so they stay correct
        // when the cell is recycled.
        if (view == null)
        {
            view = LayoutInflater.from(this.activity.context).inflate(R.layout.trip_photo_to_poi_photo_item, null);
            this.holder = new TripPhotoToPoiActivity$PhotosAdapter$ViewHolder(this);
            this.holder.image = (ImageView)view.findViewById(R.id.trip_photo);
            this.holder.dragLayer = (DragLayer)view.findViewById(R.id.dl_shadow_holder);
            this.holder.container = (RelativeLayout)view.findViewById(R.id.trip_photo_layout);
            this.holder.deleteButton = (ImageButton)view.findViewById(R.id.ib_delete);
            view.setTag(this.holder);
            this.holder.dragLayer.setDragController(this.activity.dragController);
            this.holder.container.setOnLongClickListener(new DragLongClickListener(this));
            this.holder.container.setOnClickListener(new SelectionClickListener(this));
        }
        else
        {
            this.holder = (TripPhotoToPoiActivity$PhotosAdapter$ViewHolder)view.getTag();
        }
        this.holder.dragLayer.setVisibility(View.VISIBLE);
        // This must be rewritten on every bind, because a recycled cell may now show a different
        // position, and both listeners cast this tag to Integer.
        this.holder.container.setTag(Integer.valueOf(position));
        this.holder.dragLayer.setTag("dl" + position);
        Image image = this.activity.images.get(position);
        // A thumbnail already cached on the Image is shown at once; otherwise loading it is handed
        // to the activity along with the target ImageView.
        if (image.thumbnail != null)
            this.holder.image.setImageBitmap(image.thumbnail);
        else
            this.activity.loadThumbnail(image, this.holder.image);
        // get with a false default covers positions that were never selected or have been
        // deselected.
        if (this.selectedPositions.get(position, false))
            this.holder.deleteButton.setVisibility(View.VISIBLE);
        else
            this.holder.deleteButton.setVisibility(View.GONE);
        return view;
    }

    static class DragLongClickListener implements View.OnLongClickListener {
        final TripPhotoToPoiActivity$PhotosAdapter adapter;

        DragLongClickListener(TripPhotoToPoiActivity$PhotosAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View view)
        {
            boolean handled = false;
            // Outside touch mode nothing happens and false is returned, so no drag starts.
            if (view.isInTouchMode())
            {
                this.adapter.activity.dragContainer.setIsDraging(true);
                TextView countText = (TextView)view.findViewById(R.id.tv_count);
                countText.setVisibility(View.VISIBLE);
                int position = (Integer)view.getTag();
                this.adapter.activity.draggedImage = this.adapter.activity.images.get(position);
                // With positions 2 and 5 selected, a long press on position 7 shows 3 and a long
                // press on position 5 shows 2.
                int size = this.adapter.activity.photosAdapter.selectedPositions.size();
                // the dragged photo is counted as well when it is not selected yet
                countText.setText("" + (!this.adapter.activity.photosAdapter.selectedPositions.get(position) ? size + 1 : size));
                Integer tag = position;
                // The container's parent is the drag layer of the pressed cell.
                this.adapter.activity.dragController.startDrag(view, countText, (DragLayer)view.getParent(), tag, DragController.DRAG_ACTION_DEFAULT);
                // Returning true consumes the long press, so Android does not also deliver a click
                // that would toggle the selection.
                handled = true;
            }
            return handled;
        }
    }

    static class SelectionClickListener implements View.OnClickListener {
        final TripPhotoToPoiActivity$PhotosAdapter adapter;

        SelectionClickListener(TripPhotoToPoiActivity$PhotosAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view)
        {
            int position = (Integer)view.getTag();
            // A missing key reads as false, so the first tap selects the cell and the next tap
            // removes the key.
            if (!this.adapter.activity.photosAdapter.selectedPositions.get(position))
                this.adapter.activity.photosAdapter.selectedPositions.put(position, true);
            else
                this.adapter.activity.photosAdapter.selectedPositions.delete(position);
            // The redraw runs getView again, which shows or hides the delete button for the
            // changed position.
            this.adapter.activity.photosAdapter.notifyDataSetChanged();
        }
    }
}
