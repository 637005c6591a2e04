package com.oblarel.view;

import android.view.View;

/**
 * Click handler that dismisses the end-of-trip guide by hiding its layout and does nothing more.
 */
class AMapTripEditActivity$17 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$17(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.endGuideLayout.setVisibility(View.GONE);
   }
}
