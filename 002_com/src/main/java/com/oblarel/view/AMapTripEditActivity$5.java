package com.oblarel.view;

import android.view.View;

/**
 * Centres the map on the last known location again.
 */
class AMapTripEditActivity$5 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$5(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.autoLocateFlag = true;
      this.activity.updateLocation();
   }
}
