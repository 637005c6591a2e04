/*
 * Click listener for the sync button, which switches syncing on and off. With no trip it only logs
 * an analytics event, and without a network it shows a toast. While a sync runs, it broadcasts
 * action_stop, clears the flag, stops the progress animation and refreshes the list. Otherwise it
 * counts unsynced tracks and, if there are any, starts SyncService with action_sync and
 * forcedPush; if there are none it shows a nothing-to-sync toast.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.service.SyncService;
import com.oblarel.utility.Utility;
import com.tendcloud.tenddata.TCAgent;

class TripEditActivity$3 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$3(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        if (this.tripEditActivity.currentTrip == null) {
            TCAgent.onEvent(this.tripEditActivity, this.tripEditActivity.getString(R.string.tc_trip_record), this.tripEditActivity.getString(R.string.tc_trip_sync_no_trip));
        } else if (!Utility.isNetworkAvailable(this.tripEditActivity.getApplicationContext())) {
            Utility.showToast(this.tripEditActivity.getApplicationContext(), R.string.trip_sync_needs_network);
        } else if (this.tripEditActivity.isSyncing) {
            Intent intentSync = new Intent();
            intentSync.setAction("action_stop");
            this.tripEditActivity.sendBroadcast(intentSync);
            // isSyncing is cleared at once rather than after the service confirms, so the next tap
            // starts a new sync.
            this.tripEditActivity.isSyncing = false;
            this.tripEditActivity.syncProgressBar.stopIndeterminate();
            Utility.showToast(this.tripEditActivity.getApplicationContext(), R.string.trip_sync_stopped);
            this.tripEditActivity.tripAdapter.notifyDataSetChanged();
        } else {
            this.tripEditActivity.pendingTrackCount = this.tripEditActivity.currentTripCenter.getUnsyncedCount();
            // With a count of zero, isSyncing stays false and the service is not started.
            if (this.tripEditActivity.pendingTrackCount > 0) {
                this.tripEditActivity.isSyncing = true;
                Intent intent = new Intent();
                intent.setClass(this.tripEditActivity.getApplicationContext(), SyncService.class);
                intent.setAction("action_sync");
                intent.putExtra("forcedPush", true);
                this.tripEditActivity.startService(intent);
                return;
            }
            Utility.showToast(this.tripEditActivity.getApplicationContext(), R.string.trip_nothing_to_sync);
        }
    }
}
