package com.oblarel.view;

import android.view.View;

/**
 * The done button of the bottom bar (a trip opened from browsing): leaves the editor.
 */
class AMapTripEditActivity$4 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$4(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.exitActivity();
   }
}
