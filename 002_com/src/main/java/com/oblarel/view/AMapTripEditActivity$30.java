/*
 * Positive button of the save dialog. It records the unsynced count in uploadCount, starts
 * SyncService with action_sync and forcedPush, sets isSyncing and dismisses the dialog.
 */
package com.oblarel.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.oblarel.service.SyncService;

class AMapTripEditActivity$30 implements DialogInterface.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$30(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Unlike the sync button, this starts the service even when the count is 0.
      this.activity.uploadCount = this.activity.currentTripCenter.getUnsyncedCount();
      Intent intent = new Intent();
      intent.setClass(this.activity.getApplicationContext(), SyncService.class);
      intent.setAction("action_sync");
      intent.putExtra("forcedPush", true);
      this.activity.startService(intent);
      this.activity.isSyncing = true;
      this.activity.saveDialog.dismiss();
   }
}
