/*
 * Handles the positive button of the end-trip dialog and dismisses exitDialog at the end,
 * whichever branch ran. The cases are checked in order: unsynced tracks first, then no network,
 * and otherwise an end request to the server. That request goes through NetTripManager with code
 * 20 and netListener, unless progressDialog is already up.
 */
package com.oblarel.view;

import android.content.DialogInterface;
import android.view.View;

import com.oblarel.R;
import com.oblarel.bean.Trip;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.utility.Utility;

/**
 * Confirms ending the trip: unsynced tracks lead to a sync prompt, otherwise the trip is ended on
 * the server directly.
 */
class AMapTripEditActivity$26 implements DialogInterface.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$26(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // With unsynced tracks the trip is marked to end once they are uploaded (SyncService ends it
      // after the last upload), and wifi-only trips off Wi-Fi
      // get the info dialog instead.
      if(this.activity.currentTripCenter.getUnsyncedCount() > 0) {
         // The pending mark is written back through updateTrip before any dialog is shown.
         this.activity.currentTrip.pendingEnd = true;
         this.activity.currentTripCenter.updateTrip(this.activity.currentTrip);
         this.activity.coverEditIcon.setVisibility(View.GONE);
         if(this.activity.currentTrip.syncOnlyWifi && !Utility.isWifiConnected(this.activity.activity)) {
            this.activity.showInfoDialog();
         } else {
            this.activity.showSaveConfirm();
         }
      } else if(!Utility.isNetworkAvailable(this.activity.getApplicationContext())) {
         // With nothing to upload but no network, the trip is left unchanged and only a toast
         // appears.
         Utility.showToast(this.activity.getApplicationContext(), R.string.trip_end_needs_network);
      } else if(!this.activity.progressDialog.isShowing()) {
         // A showing progressDialog means a request is already running, so a second tap does
         // nothing; otherwise the trip is marked ended locally before the server call.
         this.activity.currentTrip.ended = true;
         this.activity.currentTripCenter.updateTrip(this.activity.currentTrip);
         this.activity.coverEditIcon.setVisibility(View.GONE);
         this.activity.progressDialog.show();
         NetTripManager tripManager = new NetTripManager(this.activity.getApplicationContext());
         NetIdDBManager netIdManager = new NetIdDBManager(this.activity.getApplicationContext());
         if(this.activity.isEditTrip) {
            // An edited trip is taken from getEditTrip and gets the activity's tripId as its
            // server id.
            Trip trip = this.activity.currentTripCenter.getEditTrip();
            trip.endTime = System.currentTimeMillis();
            trip.netId = this.activity.tripId;
            tripManager.endTrip(trip, 20, this.activity.netListener);
            // Any current trip is also cleared, right after the request is sent and without
            // waiting for its result.
            if(this.activity.currentTripCenter.getCurrentTrip() != null) {
               this.activity.currentTripCenter.clearCurrentTrip();
            }
         } else {
            Trip trip = this.activity.currentTripCenter.getCurrentTrip();
            if(trip != null && !this.activity.isEditTrip) {
               trip.endTime = System.currentTimeMillis();
               // A new trip takes its server id from NetIdDBManager by local id with type 0.
               trip.netId = netIdManager.getNetId(trip.id, 0);
               tripManager.endTrip(trip, 20, this.activity.netListener);
            }
         }
      }

      // Dismissed in every branch, including the toast branch.
      this.activity.exitDialog.dismiss();
   }
}
