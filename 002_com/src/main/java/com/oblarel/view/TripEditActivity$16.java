package com.oblarel.view;

import android.view.View;

class TripEditActivity$16 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$16(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        this.tripEditActivity.activity.finish();
        // overridePendingTransition must come straight after finish to replace the exit animation.
        this.tripEditActivity.overridePendingTransition(2130968615, 2130968616);
    }
}
