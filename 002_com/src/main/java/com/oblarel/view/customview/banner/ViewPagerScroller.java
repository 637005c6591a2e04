/*
 * Replaces the duration of every scroll with 800 ms, whatever a caller such as ViewPager asks for,
 * so page turns always move at one fixed pace.
 */
package com.oblarel.view.customview.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 * A ViewPager scroller that turns every page in the same, slower time.
 */
public class ViewPagerScroller extends Scroller {
    private static final int SCROLL_DURATION = 800;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
