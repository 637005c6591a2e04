/*
 * Confirm listener that starts a forced sync: it records the unsynced count in pendingTrackCount,
 * starts SyncService with action_sync and forcedPush, sets isSyncing and dismisses the confirm
 * dialog. Unlike the sync button, it starts the service even when the count is zero.
 */
package com.oblarel.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.oblarel.service.SyncService;

class TripEditActivity$30 implements DialogInterface.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$30(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.tripEditActivity.pendingTrackCount = this.tripEditActivity.currentTripCenter.getUnsyncedCount();
        Intent intent = new Intent();
        intent.setClass(this.tripEditActivity.getApplicationContext(), SyncService.class);
        intent.setAction("action_sync");
        intent.putExtra("forcedPush", true);
        this.tripEditActivity.startService(intent);
        this.tripEditActivity.isSyncing = true;
        this.tripEditActivity.confirmDialog.dismiss();
    }
}
