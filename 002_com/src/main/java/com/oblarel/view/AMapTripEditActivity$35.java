/*
 * Turns each SyncService broadcast into editor state: the isSyncing flag with the progress bar,
 * per-row upload views, and list rereads. Rows are found by view tag, so upload feedback appears
 * only for rows tagged "pb" plus the id and "img_sync" plus the id.
 */
package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.oblarel.R;
import com.oblarel.utility.Utility;

/**
 * Follows SyncService: the progress bar spins while a sync runs, a way point's row shows its
 * upload, and the list is read again when an upload or the sync ends. An ended trip closes the
 * editor.
 */
class AMapTripEditActivity$35 extends BroadcastReceiver {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$35(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("action_sync_start".equals(action)) {
         this.activity.isSyncing = true;
         this.activity.progressBar.startIndeterminate();
      } else if("action_upload_start".equals(action) || "action_upload_progress".equals(action)) {
         // A missing id gives -1, which matches only rows tagged "pb-1" or "img_sync-1".
         int id = intent.getIntExtra("id", -1);
         View progress = this.activity.listView.findViewWithTag("pb" + id);
         View icon = this.activity.listView.findViewWithTag("img_sync" + id);
         // findViewWithTag returns null when none of the list's current child views carries the
         // tag, so each view is checked before it is touched.
         if(progress != null) {
            progress.setVisibility(View.VISIBLE);
         }
         if(icon != null) {
            icon.setVisibility(View.GONE);
         }
      } else if("action_upload_end".equals(action)) {
         // A failed upload toasts the service's message only when that message is non-empty;
         // either way the list is read again.
         if(!intent.getBooleanExtra("result", false)) {
            String message = intent.getStringExtra("value");
            if(message != null && !message.isEmpty()) {
               Utility.showToastMessage(this.activity.getApplicationContext(), message);
            }
         }
         this.activity.refreshTrip();
      } else if("action_sync_end".equals(action) || "action_sync_cancel".equals(action)) {
         this.activity.isSyncing = false;
         this.activity.progressBar.stopIndeterminate();
         this.activity.refreshTrip();
      } else if("action_trip_end".equals(action)) {
         // The end of a trip also ends the sync display, whatever its result.
         this.activity.isSyncing = false;
         this.activity.progressBar.stopIndeterminate();
         if(intent.getBooleanExtra("result", false)) {
            this.activity.dismissProgress();
            this.activity.clearTripName();
            this.activity.activity.finish();
         } else {
            Utility.showToast(this.activity.getApplicationContext(), R.string.trip_end_failed);
            // On failure the editor stays open and shows the trip as it is now stored.
            this.activity.refreshTrip();
         }
      }
   }
}
