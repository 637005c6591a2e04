/*
 * Click handler for the sync button, which starts or stops an upload of the current trip's tracks.
 * Without a trip it only logs an analytics event, and without a network it shows a toast. While
 * isSyncing is true, it broadcasts action_stop, clears the flag, stops the progress bar and
 * refreshes the list. Otherwise it starts SyncService with action_sync and forcedPush.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.service.SyncService;
import com.oblarel.utility.Utility;
import com.tendcloud.tenddata.TCAgent;

class AMapTripEditActivity$3 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$3(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if(this.activity.currentTrip == null) {
         TCAgent.onEvent(this.activity.activity, this.activity.getString(R.string.tc_trip_record), this.activity.getString(R.string.tc_trip_sync_no_trip));
      } else if(!Utility.isNetworkAvailable(this.activity.getApplicationContext())) {
         Utility.showToast(this.activity.getApplicationContext(), R.string.trip_sync_needs_network);
      } else if(this.activity.isSyncing) {
         Intent stopIntent = new Intent();
         stopIntent.setAction("action_stop");
         this.activity.sendBroadcast(stopIntent);
         // The flag is cleared at once rather than after the service stops.
         this.activity.isSyncing = false;
         this.activity.progressBar.stopIndeterminate();
         Utility.showToast(this.activity.getApplicationContext(), R.string.trip_sync_stopped);
         // Refreshes the track list so its rows redraw after the stop.
         this.activity.tripAdapter.notifyDataSetChanged();
      } else {
         // uploadCount keeps the unsynced count taken at start; zero means nothing to push, and only
         // a toast appears.
         this.activity.uploadCount = this.activity.currentTripCenter.getUnsyncedCount();
         // Example: 3 unsynced tracks set uploadCount to 3 and start the service; 0 shows the
         // nothing-to-sync toast.
         if(this.activity.uploadCount > 0) {
            this.activity.isSyncing = true;
            Intent syncIntent = new Intent();
            syncIntent.setClass(this.activity.getApplicationContext(), SyncService.class);
            syncIntent.setAction("action_sync");
            syncIntent.putExtra("forcedPush", true);
            this.activity.startService(syncIntent);
         } else {
            Utility.showToast(this.activity.getApplicationContext(), R.string.trip_nothing_to_sync);
         }
      }

   }
}
