package com.oblarel.view;

import android.content.DialogInterface;

/**
 * Dialog button handler that sets the per-trip tip_close_count preference to 1, keyed by the local
 * trip id, and dismisses nothing itself.
 */
class AMapTripEditActivity$21 implements DialogInterface.OnClickListener {
   AMapTripEditActivity activity;

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.preferences.edit().putInt("tip_close_count" + this.activity.currentTrip.id, 1).commit();
   }
}
