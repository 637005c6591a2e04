package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that grows with its rows up to a number of rows of a given height, and scrolls beyond.
 */
public class MaxLineListView extends ListView {
    private int maxHeight = -1;

    public MaxLineListView(Context context) {
        super(context);
    }

    public MaxLineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param maxLine rows shown at most
     * @param lineHeightDp the height of one row in dp
     */
    public void setMaxLine(int maxLine, int lineHeightDp) {
        maxHeight = (int) (maxLine * lineHeightDp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
