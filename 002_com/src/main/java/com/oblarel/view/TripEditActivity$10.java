/*
 * Key listener that saves the trip name when the back key reaches this view; returning false
 * leaves the key unconsumed, so back keeps its normal handling afterwards.
 */
package com.oblarel.view;

import android.view.KeyEvent;
import android.view.View;

class TripEditActivity$10 implements View.OnKeyListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$10(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.tripEditActivity.saveTripName();
        }
        return false;
    }
}
