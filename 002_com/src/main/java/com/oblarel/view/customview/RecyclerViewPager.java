/*
 * Attaches a PagerSnapHelper so that scrolling settles on one item. Each time scrolling comes to
 * rest on a different item than before, it reports the item the helper snapped to. currentPage
 * starts at 0, so the first report fires only when a page other than 0 is reached.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A recycler view that settles on one item at a time, like a pager, and tells when the item in
 * view changes.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPage, int newPage);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnPageChangedListener onPageChangedListener;
    private int currentPage;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only once scrolling has stopped, because the snap view can still change during a
        // drag or while the list is settling.
        if (state != SCROLL_STATE_IDLE || getLayoutManager() == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(getLayoutManager());
        int page = snapView == null ? NO_POSITION : getChildAdapterPosition(snapView);
        // NO_POSITION means no snap view was found or it has no adapter position; in that case
        // currentPage stays unchanged and nothing is reported.
        if (page != NO_POSITION && page != currentPage) {
            int oldPage = currentPage;
            currentPage = page;
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChanged(oldPage, page);
            }
        }
    }
}
