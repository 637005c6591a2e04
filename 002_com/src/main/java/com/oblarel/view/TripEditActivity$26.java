/*
 * Confirm listener of the exit dialog that ends the current trip. If tracks are still unsynced, it
 * marks the trip pendingEnd, hides the end button and offers to save now, or shows a notice when
 * the trip syncs only over Wi-Fi and no Wi-Fi is connected. With nothing left to sync it requires
 * a network, marks the trip ended, shows progress and asks the server to end it with code 22,
 * whose reply goes to netListener. The exit dialog is dismissed on every path.
 */
package com.oblarel.view;

import android.content.DialogInterface;
import android.view.View;

import com.oblarel.R;
import com.oblarel.bean.Trip;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.utility.Utility;

class TripEditActivity$26 implements DialogInterface.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$26(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.tripEditActivity.currentTripCenter.getUnsyncedCount() > 0) {
            this.tripEditActivity.currentTrip.pendingEnd = true;
            this.tripEditActivity.currentTripCenter.updateTrip(this.tripEditActivity.currentTrip);
            this.tripEditActivity.endTripButton.setVisibility(View.GONE);
            // The save dialog appears when the trip may sync over any network or Wi-Fi is up; only
            // a Wi-Fi-only trip without Wi-Fi gets the notice instead.
            if (!this.tripEditActivity.currentTrip.syncOnlyWifi || Utility.isWifiConnected(this.tripEditActivity.activity)) {
                this.tripEditActivity.showSaveDialog();
            } else {
                this.tripEditActivity.showNoticeDialog();
            }
        } else if (!Utility.isNetworkAvailable(this.tripEditActivity.getApplicationContext())) {
            Utility.showToast(this.tripEditActivity.getApplicationContext(), R.string.trip_end_needs_network);
        } else if (!this.tripEditActivity.progressDialog.isShowing()) {
            this.tripEditActivity.currentTrip.ended = true;
            this.tripEditActivity.currentTripCenter.updateTrip(this.tripEditActivity.currentTrip);
            this.tripEditActivity.endTripButton.setVisibility(View.GONE);
            this.tripEditActivity.progressDialog.show();
            NetTripManager netTripManager = new NetTripManager(this.tripEditActivity.getApplicationContext());
            NetIdDBManager netIdDBManager = new NetIdDBManager(this.tripEditActivity.getApplicationContext());
            // An edited trip comes from getEditTrip and is given tripId as its net id; if a local
            // current trip also exists, it is deleted straight away, before the server replies.
            if (this.tripEditActivity.isEditTrip) {
                Trip trip = this.tripEditActivity.currentTripCenter.getEditTrip();
                trip.endTime = System.currentTimeMillis();
                trip.netId = this.tripEditActivity.tripId;
                netTripManager.endTrip(trip, 22, this.tripEditActivity.netListener);
                if (this.tripEditActivity.currentTripCenter.getCurrentTrip() != null) {
                    this.tripEditActivity.currentTripCenter.deleteCurrentTrip();
                }
            } else {
                Trip trip = this.tripEditActivity.currentTripCenter.getCurrentTrip();
                // isEditTrip is always false in this branch, so only a null current trip skips the
                // request; its net id comes from the local id mapping.
                if (!(trip == null || this.tripEditActivity.isEditTrip)) {
                    trip.endTime = System.currentTimeMillis();
                    trip.netId = netIdDBManager.getNetId(trip.id, 0);
                    netTripManager.endTrip(trip, 22, this.tripEditActivity.netListener);
                }
            }
        }
        this.tripEditActivity.exitDialog.dismiss();
    }
}
