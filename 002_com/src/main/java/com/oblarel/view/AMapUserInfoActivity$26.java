/*
 * The SimpleClickListener is given each touch event so it can spot taps. The same event then goes
 * to activity.dragView.handleTouch, which decides whether it is consumed.
 */
package com.oblarel.view;

import android.view.MotionEvent;
import android.view.View;

import com.oblarel.view.controller.SimpleClickListener;

class AMapUserInfoActivity$26 implements View.OnTouchListener {
    final AMapUserInfoActivity activity;
    private final SimpleClickListener listener;

    AMapUserInfoActivity$26(AMapUserInfoActivity activity, SimpleClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        listener.onTouchEvent(event);
        return activity.dragView.handleTouch(view, event);
    }
}
