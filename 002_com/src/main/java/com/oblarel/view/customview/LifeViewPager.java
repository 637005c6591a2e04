/*
 * A ViewPager whose swiping stays off until setScanScroll(true) is called. While disabled it
 * neither intercepts nor consumes touches, so its children receive them. Programmatic page changes
 * through setCurrentItem work either way, and the scrollTo and setCurrentItem overrides only
 * delegate.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LifeViewPager extends ViewPager {
    /**
     * False by default, so the pager starts locked.
     */
    private boolean scanScrollEnabled = false;

    public LifeViewPager(Context context) {
        super(context);
    }

    public LifeViewPager(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean enabled) {
        this.scanScrollEnabled = enabled;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scanScrollEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scanScrollEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

}
