/*
 * ViewPager that asks its ancestors not to intercept touches on every dispatched and intercepted
 * event, so horizontal swipes stay with the pager inside scrolling parents.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Repeated on every event because a parent clears this request at the start of each new
		// gesture.
		requestDisallowInterceptTouchEvent(true);
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
		
	}

	protected CustomViewPager() {
		super(null);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
