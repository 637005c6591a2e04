/*
 * Forwards every touch on its view to the activity's dragView and returns its answer, so dragView
 * decides whether the event is consumed.
 */
package com.oblarel.view;

import android.view.MotionEvent;
import android.view.View;

class AMapUserInfoActivity$9 implements View.OnTouchListener {
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$9(AMapUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.activity.dragView.handleTouch(v, event);
    }
}
