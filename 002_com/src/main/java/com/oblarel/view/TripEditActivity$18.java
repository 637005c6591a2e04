/*
 * Click listener that hides the guide layout before opening the options pop-up menu, so the guide
 * does not stay over the menu.
 */
package com.oblarel.view;

import android.view.View;

class TripEditActivity$18 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$18(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        this.tripEditActivity.guideLayout.setVisibility(View.GONE);
        this.tripEditActivity.showPopMenu();
    }
}
