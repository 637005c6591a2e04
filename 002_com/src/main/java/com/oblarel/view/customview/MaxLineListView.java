package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that grows with its rows up to a number of rows of a given height, and scrolls beyond.
 */
public class MaxLineListView extends ListView {
    private int maxLine;
    private int lineHeightDp;

    public MaxLineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLine(int maxLine, int lineHeightDp) {
        this.maxLine = maxLine;
        this.lineHeightDp = lineHeightDp;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxLine > 0) {
            int maxHeight = (int) (maxLine * lineHeightDp * getResources().getDisplayMetrics().density);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
