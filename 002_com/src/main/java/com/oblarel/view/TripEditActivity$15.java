/*
 * Click listener that only hides the locate layout, dismissing that hint without starting a
 * waypoint as the add-waypoint listener does.
 */
package com.oblarel.view;

import android.view.View;

class TripEditActivity$15 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$15(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        this.tripEditActivity.locateLayout.setVisibility(View.GONE);
    }
}
