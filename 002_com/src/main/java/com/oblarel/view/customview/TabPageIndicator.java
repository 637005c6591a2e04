package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The icon tab bar of a pager, under the name its other screens use: the tab bar of
 * {@link ExploreTabPageIndicator}.
 */
public class TabPageIndicator extends ExploreTabPageIndicator {

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
