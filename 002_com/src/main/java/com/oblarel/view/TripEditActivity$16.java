/*
 * Click listener that closes the edit screen with a slide-left-in, slide-right-out transition;
 * overridePendingTransition follows finish so the animation replaces the default one.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.view.View;

class TripEditActivity$16 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$16(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        this.tripEditActivity.activity.finish();
        this.tripEditActivity.overridePendingTransition(R.anim.trip_slide_left_in, R.anim.trip_slide_right_out);
    }
}
