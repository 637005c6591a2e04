package com.oblarel.view.controller;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finds single taps in the touches it is fed, for views whose touches also drive a drag, and
 * reports each one as a click on the view.
 */
public class SimpleClickListener {
    private final GestureDetector detector;

    public SimpleClickListener(final View view, final View.OnClickListener listener) {
        detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onClick(view);
                return true;
            }
        });
    }

    /** Feeds one touch; true when it completed a tap. */
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
