/*
 * Dialog button listener that stores 1 under the per-trip tip_close_count key, for example
 * tip_close_count7 for trip id 7, with a synchronous commit.
 */
package com.oblarel.view;

import android.content.DialogInterface;

class TripEditActivity$21 implements DialogInterface.OnClickListener {
    TripEditActivity tripEditActivity;

    TripEditActivity$21() {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.tripEditActivity.prefs.edit().putInt("tip_close_count" + this.tripEditActivity.currentTrip.id, 1).commit();
    }
}
