package com.oblarel.view;

import android.content.DialogInterface;

import com.oblarel.net.NetTripManager;

class TripEditActivity$28 implements DialogInterface.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$28(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Edit mode deletes by tripId at once; only the other path checks the progress dialog
        // first.
        if (this.tripEditActivity.isEditTrip) {
            this.tripEditActivity.progressDialog.show();
            new NetTripManager(this.tripEditActivity.getApplicationContext()).deleteTrip(this.tripEditActivity.tripId, 12, this.tripEditActivity.netListener);
        } else if (!this.tripEditActivity.progressDialog.isShowing()) {
            this.tripEditActivity.progressDialog.show();
            new Thread(new TripEditActivity$28$1(this)).start();
        }
    }
}
