package com.oblarel.view.customview;

import android.view.MotionEvent;

/**
 * Wraps a touch event; this base answers for the first pointer whatever index is asked.
 */
public class WrapMotionEvent {
    protected MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public float getX(int pointerIndex) {
        return event.getX();
    }

    public float getY(int pointerIndex) {
        return event.getY();
    }
}
