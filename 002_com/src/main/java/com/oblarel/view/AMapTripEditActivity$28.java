package com.oblarel.view;

import android.content.DialogInterface;

import com.oblarel.net.NetTripManager;

class AMapTripEditActivity$28 implements DialogInterface.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$28(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // An edited trip is deleted on the server at once; a local trip goes through a worker
      // thread.
      if(this.activity.isEditTrip) {
         this.activity.progressDialog.show();
         (new NetTripManager(this.activity.getApplicationContext())).deleteTrip(this.activity.tripId, 12, this.activity.netListener);
      } else if(!this.activity.progressDialog.isShowing()) {
         this.activity.progressDialog.show();
         (new Thread(new AMapTripEditActivity$28$1(this))).start();
      }

   }
}
