package com.oblarel.view;

import android.content.Intent;
import android.view.View;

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
      // With no current trip, the tap is only logged as an analytics event.
      if(this.activity.currentTrip == null) {
         TCAgent.onEvent(this.activity.activity, this.activity.getString(2131165943), this.activity.getString(2131165947));
      } else if(!Utility.isNetworkAvailable(this.activity.getApplicationContext())) {
         Utility.showToast(this.activity.getApplicationContext(), 2131166127);
      } else if(this.activity.isSyncing) {
         Intent stopIntent = new Intent();
         stopIntent.setAction("action_stop");
         this.activity.sendBroadcast(stopIntent);
         this.activity.isSyncing = false;
         this.activity.progressBar.stopIndeterminate();
         Utility.showToast(this.activity.getApplicationContext(), 2131166149);
         this.activity.tripAdapter.notifyDataSetChanged();
      } else {
         // uploadCount keeps the unsynced count taken at start; zero means nothing to push, and only
         // a toast appears.
         this.activity.uploadCount = this.activity.currentTripCenter.getUnsyncedCount();
         if(this.activity.uploadCount > 0) {
            this.activity.isSyncing = true;
            Intent syncIntent = new Intent();
            syncIntent.setClass(this.activity.getApplicationContext(), SyncService.class);
            syncIntent.setAction("action_sync");
            syncIntent.putExtra("forcedPush", true);
            this.activity.startService(syncIntent);
         } else {
            Utility.showToast(this.activity.getApplicationContext(), 2131166150);
         }
      }

   }
}
