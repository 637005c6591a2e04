/*
 * Fades the background of a title bar over the list according to how far the list's head view has
 * scrolled up. The list sets itself as the superclass scroll listener and keeps any outside
 * listener in a field. Both callbacks are passed on to that listener after the list's own work.
 * The fade applies only once both the head view and the title view have been set and the title has
 * a background.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * The trip editor's list. Its title bar starts see-through over the head view and turns opaque as
 * the head view scrolls away under it.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

    /** An adapter that tells which row types would stay pinned at the top. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View headView;
    private RelativeLayout titleView;
    private OnScrollListener scrollListener;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bypasses the override, which only stores the outside listener, so this list's own
        // onScroll always runs.
        super.setOnScrollListener(this);
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public void setTitleView(RelativeLayout titleView) {
        this.titleView = titleView;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (titleView != null && titleView.getBackground() != null && headView != null) {
            int alpha = 255;
            int range = headView.getHeight() - titleView.getHeight();
            // The fade applies only while the first visible row is 0 and the head view is a direct
            // child of this list. Otherwise, or when the head is no taller than the title, the bar
            // is fully opaque.
            if (firstVisibleItem == 0 && headView.getParent() == this && range > 0) {
                // Example: with a 400 px head and a 100 px title, range is 300. A head top of -150
                // gives alpha 127 (half see-through), and a head top of 0 gives alpha 0 (fully
                // clear).
                alpha = Math.max(0, Math.min(255, -headView.getTop() * 255 / range));
            }
            Drawable background = titleView.getBackground();
            // The alpha is set again on every scroll callback, so the bar follows the head view
            // continuously.
            background.setAlpha(alpha);
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
