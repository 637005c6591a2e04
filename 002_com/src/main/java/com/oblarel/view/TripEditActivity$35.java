/*
 * Maps broadcast actions onto the editor's state: isSyncing and the spinner follow sync start,
 * end, cancel and trip end, and the per-point upload actions swap a row's icons. Most endings call
 * refreshTripView to read the list again; a successful trip end skips it and closes the editor
 * instead.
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
class TripEditActivity$35 extends BroadcastReceiver {
   final TripEditActivity tripEditActivity;

   TripEditActivity$35(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("action_sync_start".equals(action)) {
         this.tripEditActivity.isSyncing = true;
         this.tripEditActivity.syncProgressBar.startIndeterminate();
      } else if("action_upload_start".equals(action) || "action_upload_progress".equals(action)) {
         // Rows are found by tags built from the way point id, e.g. id 7 gives "pb7" and
         // "img_sync7"; a row not on screen yields null and is skipped.
         int id = intent.getIntExtra("id", -1);
         View progress = this.tripEditActivity.trackList.findViewWithTag("pb" + id);
         View icon = this.tripEditActivity.trackList.findViewWithTag("img_sync" + id);
         if(progress != null) {
            progress.setVisibility(View.VISIBLE);
         }
         if(icon != null) {
            icon.setVisibility(View.GONE);
         }
      } else if("action_upload_end".equals(action)) {
         // A failed upload shows the server's text only when it is non-empty; the list is
         // refreshed either way.
         if(!intent.getBooleanExtra("result", false)) {
            String message = intent.getStringExtra("value");
            if(message != null && !message.isEmpty()) {
               Utility.showToastMessage(this.tripEditActivity.getApplicationContext(), message);
            }
         }
         this.tripEditActivity.refreshTripView();
      } else if("action_sync_end".equals(action) || "action_sync_cancel".equals(action)) {
         this.tripEditActivity.isSyncing = false;
         this.tripEditActivity.syncProgressBar.stopIndeterminate();
         this.tripEditActivity.refreshTripView();
      } else if("action_trip_end".equals(action)) {
         // The spinner stops before the result is checked, so a failed end does not leave it
         // running.
         this.tripEditActivity.isSyncing = false;
         this.tripEditActivity.syncProgressBar.stopIndeterminate();
         // On success the progress dialog is dismissed first, then clearTripName runs and the
         // activity finishes.
         if(intent.getBooleanExtra("result", false)) {
            this.tripEditActivity.dismissProgress();
            this.tripEditActivity.clearTripName();
            this.tripEditActivity.activity.finish();
         } else {
            Utility.showToast(this.tripEditActivity.getApplicationContext(), R.string.trip_end_failed);
            this.tripEditActivity.refreshTripView();
         }
      }
   }
}
