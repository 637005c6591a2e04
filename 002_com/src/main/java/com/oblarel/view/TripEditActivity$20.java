/*
 * Dialog button listener that runs only while the pending dialog is showing: it dismisses the
 * dialog and stores 4 under a tip_close_count key made unique per trip by appending the trip's id.
 */
package com.oblarel.view;

import android.content.DialogInterface;

class TripEditActivity$20 implements DialogInterface.OnClickListener {
    TripEditActivity tripEditActivity;

    TripEditActivity$20() {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (this.tripEditActivity.pendingDialog.isShowing()) {
            this.tripEditActivity.pendingDialog.dismiss();
            this.tripEditActivity.prefs.edit().putInt("tip_close_count" + this.tripEditActivity.currentTrip.id, 4).commit();
        }
    }
}
