/*
 * Dialog button listener that only dismisses the exit dialog, if it is still showing, and leaves
 * the trip untouched.
 */
package com.oblarel.view;

import android.content.DialogInterface;

class TripEditActivity$25 implements DialogInterface.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$25(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.tripEditActivity.exitDialog.isShowing()) {
            this.tripEditActivity.exitDialog.dismiss();
        }
    }
}
