/*
 * Click listener that only hides the guide layout; the other guide listener also opens the options
 * pop-up menu.
 */
package com.oblarel.view;

import android.view.View;

class TripEditActivity$17 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$17(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        this.tripEditActivity.guideLayout.setVisibility(View.GONE);
    }
}
