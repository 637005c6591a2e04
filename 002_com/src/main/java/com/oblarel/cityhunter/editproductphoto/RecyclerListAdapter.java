/*
 * Backs a grid of product photos that the user can reorder by dragging and remove by swiping or
 * with a delete button. The adapter keeps the list passed to setData by reference and changes it
 * in place on every move and removal, so the caller sees the new order.
 * SimpleItemTouchHelperCallback turns drag and swipe gestures into onItemMove and onItemDismiss
 * calls. A touch-down on a photo asks the OnStartDragListener to start the drag. Each cell is a
 * square one third of the screen width, and setDeleteState affects only cells bound after the
 * call.
 */
package com.oblarel.cityhunter.editproductphoto;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.oblarel.R;
import com.oblarel.gallery.Image;
import com.oblarel.http.FrescoManager;
import com.oblarel.utility.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class RecyclerListAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * Shared with the caller, not copied; when it is null or empty the adapter reports zero items
     * and ignores moves and removals.
     */
    private List<Image> images;
    /**
     * Read at bind time to show or hide each cell's delete button.
     */
    private boolean deleteMode;
    private final OnStartDragListener dragListener;
    /**
     * Pixel edge of the square cell; on a 1080-pixel-wide screen, 1080 * 1 / 3 gives 360.
     */
    private int itemSize;

    public RecyclerListAdapter(Context context, OnStartDragListener dragListener) {
        this.dragListener = dragListener;
        this.itemSize = DisplayUtils.getScreenWidth(context) * 1 / 3;
    }

    /**
     * Stores the reference without notifying, so the caller must refresh the view after setting or
     * replacing data.
     */
    public void setData(List<Image> images) {
        this.images = images;
    }

    /**
     * Does not rebind visible cells, so the change shows only after the caller notifies the
     * adapter.
     */
    public void setDeleteState(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only source of holders and always
        // returns an ItemViewHolder.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public void onItemDismiss(int position) {
        // A swipe on an empty list is ignored; otherwise the row at the swiped position is removed
        // from the shared list and its removal is animated.
        if (images == null || images.isEmpty())
            return;
        images.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (images == null || images.isEmpty())
            return false;

        Image image = images.remove(fromPosition);
        // After the removal the list is one item shorter, so a target equal to the new size
        // appends the image instead.
        if (toPosition < images.size()) {
            images.add(toPosition, image);
        } else {
            images.add(image);
        }
        notifyItemMoved(fromPosition, toPosition);
        int changVisibleRangStart = fromPosition > toPosition ? toPosition : fromPosition;
        int count = Math.abs(fromPosition - toPosition) + 1;
        // Rebinds every row whose index changed. For a move from 4 to 1, the start is 1 and the
        // count is 4.
        notifyItemRangeChanged(changVisibleRangStart, count);
        return true;
    }

    @Override
    public int getItemCount() {
        return (images == null || images.isEmpty()) ? 0 : images.size();
    }


    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates the cell without attaching it to the parent; RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hunter_edit_photo_item, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);

        return itemViewHolder;
    }

    /**
     * Runs on each bind. It sizes the cell, loads its picture, shows the delete button according
     * to deleteMode, and sets new delete and drag listeners, because a recycled holder may now
     * show a different image.
     */
    public void bindViewHolder(final ItemViewHolder holder, final int position) {

        if (images == null || images.isEmpty())
            return;

        final Image image = images.get(position);

        // Sets the square size on the layout params before the load, so the resize below matches
        // the size on screen.
        holder.image.getLayoutParams().height = itemSize;
        holder.image.getLayoutParams().width = itemSize;

        final Uri imageUri = Uri.parse(image.getPath());
        if (image.getPath().startsWith("http")) {
            // remote images load by URI, local ones by file path
            FrescoManager.fromUri(imageUri).placeholder(R.drawable.ic_default_img).resize(itemSize, itemSize).into(holder.image);
        } else {
            FrescoManager.fromFile(image.getPath()).placeholder(R.drawable.ic_default_img).resize(itemSize, itemSize).into(holder.image);
        }

        // Reflects deleteMode as it was at the last bind; GONE also removes the button from the
        // cell's layout.
        holder.deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Uses the holder's current adapter position, then rebinds every item from there to
                // the end.
                int current = holder.getAdapterPosition();
                // A holder that has already been removed, or is not yet laid out, has no position,
                // so the click does nothing.
                if (current == RecyclerView.NO_POSITION)
                    return;
                images.remove(current);
                notifyItemRemoved(current);
                // The count passed is the remaining list size. For example, removing index 2 of 5
                // passes start 2 and count 4.
                notifyItemRangeChanged(current, images.size());
            }
        });

        holder.image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press starts a drag. Returning false leaves the event
                // unconsumed for the image's other touch handling.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    /**
     * Holds the photo view and delete button for one cell. The touch callback calls its hooks to
     * tint the row light gray while it is dragged or swiped, and to clear the tint afterwards.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public SimpleDraweeView image;
        public ImageButton deleteButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.ls_grid_img);
            deleteButton = (ImageButton) itemView.findViewById(R.id.ib_delete);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
