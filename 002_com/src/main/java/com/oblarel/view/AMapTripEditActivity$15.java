package com.oblarel.view;

import android.view.View;

/**
 * Click handler that only hides the end-trip layout, the same layout the Runnable in
 * AMapTripEditActivity$1 shows.
 */
class AMapTripEditActivity$15 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$15(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.endTripLayout.setVisibility(View.GONE);
   }
}
