/*
 * Reveals the locate layout and records in preferences that the first trip edit has happened,
 * writing false under "frist_edit_trip" with a synchronous commit.
 */
package com.oblarel.view;

import android.view.View;

class TripEditActivity$1 implements Runnable {
    final TripEditActivity tripEditActivity;

    TripEditActivity$1(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void run() {
        this.tripEditActivity.locateLayout.setVisibility(View.VISIBLE);
        this.tripEditActivity.prefs.edit().putBoolean("frist_edit_trip", false).commit();
    }
}
