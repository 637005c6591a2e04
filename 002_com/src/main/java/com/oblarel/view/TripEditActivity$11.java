/*
 * Touch listener that saves the trip name when a finger lifts while the title is being edited;
 * returning false leaves the touch to the view's own handling.
 */
package com.oblarel.view;

import android.view.MotionEvent;
import android.view.View;

class TripEditActivity$11 implements View.OnTouchListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$11(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && this.tripEditActivity.editingTitle) {
            this.tripEditActivity.saveTripName();
        }
        return false;
    }
}
