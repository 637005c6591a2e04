/*
 * A ListView that stops consuming move events when it is at its top and the finger moves down, or
 * at its bottom and the finger moves up. The other overrides only delegate.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

public class InnerListview extends ListView {

	public InnerListview(Context context) {
		super(context);
	}
	
	/**
	 * Raw screen Y of the last ACTION_DOWN. It is set only on down, so direction is measured from
	 * where the gesture began.
	 */
	private int lastTouchY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}


	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int curY = (int) e.getRawY();
		int lastVisiblePosition = getLastVisiblePosition();
		int firstVisiblePosition = getFirstVisiblePosition();
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = curY;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive difference means the finger moved down, toward the top of the list.
			if (curY - lastTouchY > 0) {

				if (firstVisiblePosition == 0
						&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0)) { 
					return false;
				}

			} else {

				// When the last item is visible and its bottom lies within the view, an upward
				// drag is declined.
				if (lastVisiblePosition == getAdapter().getCount() - 1
						&& (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight())) { 

					return false;
				}
			}
			break;
		}
		return super.onTouchEvent(e);
	}
}
