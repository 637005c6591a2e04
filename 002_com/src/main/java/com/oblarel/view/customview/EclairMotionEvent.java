package com.oblarel.view.customview;

import android.view.MotionEvent;

/**
 * Wrapper that returns coordinates for the pointer at the given index of the wrapped event.
 */
public class EclairMotionEvent extends WrapMotionEvent {
	/**
	 * Construct a wrapper for the specified {@code event}.
	 *
	 * @param event The event to wrap.
	 */
	protected EclairMotionEvent(MotionEvent event) {
		super(event);
	}

	@Override
	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	@Override
	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
}
