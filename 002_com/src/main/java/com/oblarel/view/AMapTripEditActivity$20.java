/*
 * Dialog button handler that, if the sharing dialog is showing, dismisses it and sets this trip's
 * tip_close_count preference to 4.
 */
package com.oblarel.view;

import android.content.DialogInterface;

class AMapTripEditActivity$20 implements DialogInterface.OnClickListener {
   AMapTripEditActivity activity;

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if(this.activity.sharingDialog.isShowing()) {
         this.activity.sharingDialog.dismiss();
         // The key ends with the local trip id, so each trip keeps its own count.
         this.activity.preferences.edit().putInt("tip_close_count" + this.activity.currentTrip.id, 4).commit();
      }
   }
}
