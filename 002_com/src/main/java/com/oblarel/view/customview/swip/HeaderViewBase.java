/*
 * A FrameLayout base whose drag and refresh callbacks all do nothing, so header variants override
 * only the events they react to.
 */
package com.oblarel.view.customview.swip;

import android.content.Context;
import android.widget.FrameLayout;

public class HeaderViewBase extends FrameLayout implements SwipeRefreshLayout.OnDragListener {

    public HeaderViewBase(Context context) {
        super(context);
    }

    @Override
    public void onDragDown(float dragDistance) {

    }

    public void onRefreshStart() {

    }

    public void onRefreshComplete() {

    }

    @Override
    public void onBackToTop(float percentLeftToTop) {

    }

}
