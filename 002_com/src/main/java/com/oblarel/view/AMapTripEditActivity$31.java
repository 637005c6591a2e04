/*
 * Dialog button handler that closes the info dialog if it is showing and does nothing else.
 */
package com.oblarel.view;

import android.content.DialogInterface;

class AMapTripEditActivity$31 implements DialogInterface.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$31(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if(this.activity.infoDialog.isShowing()) {
         this.activity.infoDialog.dismiss();
      }

   }
}
