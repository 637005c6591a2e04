/*
 * Shows a vertical strip of image items in which the first item toggles whether all the others are
 * visible. Each item's position is fixed from the child count when it is added, and its click
 * listener captures that position, so positions follow insertion order. status starts as OPENED.
 * setStatus shows or hides every item after the first, with an optional fade, and items added
 * later follow the current status.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblarel.R;

/**
 * A folding button menu: item 0 opens and closes it; items 1 (share), 2 (like) and 3 (comments)
 * and any added with {@link #addImageView(int)} show only while it is open. Every tap is reported
 * with the item's position.
 */
public class SwitchButton extends LinearLayout {
    /**
     * The duration in milliseconds of the fade when opening or closing.
     */
    private static final int ANIM_DURATION = 300;

    public enum Status {
        OPENED, CLOSED
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private Status status = Status.OPENED;
    private OnItemClickListener onItemClickListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        addImageView(android.R.drawable.ic_menu_more);
        addImageView(R.drawable.im_spot_display_share_normal);
        addImageView(R.drawable.im_spot_display_like);
        addImageView(android.R.drawable.ic_menu_edit);
    }

    public ImageView addImageView(int resId) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(resId);
        // Taken as the child count before the item is added, so the first item is 0. Positions are
        // not renumbered if children are later removed.
        final int position = getChildCount();
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    // Item 0 switches the status first and is then reported to the listener like
                    // any other item.
                    setStatus(status == Status.OPENED ? Status.CLOSED : Status.OPENED, true);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, v);
                }
            }
        });
        // An item added while the menu is closed starts hidden, matching the other items.
        if (position > 0 && status == Status.CLOSED) {
            imageView.setVisibility(GONE);
        }
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    public ImageView getImageView(int position) {
        // Returns null for a position past the last child.
        return (ImageView) getChildAt(position);
    }

    public void setStatus(Status status, boolean animate) {
        this.status = status;
        boolean open = status == Status.OPENED;
        // Starts at 1, so the toggle item always stays visible.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (animate) {
                AlphaAnimation fade = new AlphaAnimation(open ? 0f : 1f, open ? 1f : 0f);
                fade.setDuration(ANIM_DURATION);
                child.startAnimation(fade);
            }
            // The visibility is set immediately, whether or not a fade runs.
            child.setVisibility(open ? VISIBLE : GONE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
