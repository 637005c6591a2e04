package com.oblarel.view.customview.swip;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout of the app: the support library's SwipeRefreshLayout, whose
 * OnRefreshListener its callers use through this class. Headers that follow the pull implement
 * OnDragListener.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told how far the content is pulled down, and how much of the way back to the top is left.
     */
    public interface OnDragListener {
        void onDragDown(float dragDistance);

        void onBackToTop(float percentLeftToTop);
    }
}
