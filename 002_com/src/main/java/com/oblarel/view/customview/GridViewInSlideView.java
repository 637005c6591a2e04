package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that measures to its full content height so it can sit inside a scrolling parent.
 */
public class GridViewInSlideView extends GridView {
    public GridViewInSlideView(Context context) {
        super(context);
    }

    public GridViewInSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with MAX_VALUE >> 2 is the largest size the 30-bit size field of a spec holds,
        // so every row is measured and none scroll internally.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
