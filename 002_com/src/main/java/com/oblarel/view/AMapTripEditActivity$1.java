/*
 * Runnable that shows the end-trip layout and stores false under the "frist_edit_trip" preference,
 * committing the change right away.
 */
package com.oblarel.view;

import android.view.View;

class AMapTripEditActivity$1 implements Runnable {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$1(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.endTripLayout.setVisibility(View.VISIBLE);
      this.activity.preferences.edit().putBoolean("frist_edit_trip", false).commit();
   }
}
