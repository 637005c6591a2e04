/*
 * Dialog button listener that only dismisses the discard dialog, if it is still showing, so
 * choosing it leaves the trip's data as it was.
 */
package com.oblarel.view;

import android.content.DialogInterface;

class TripEditActivity$27 implements DialogInterface.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$27(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.tripEditActivity.discardDialog.isShowing()) {
            this.tripEditActivity.discardDialog.dismiss();
        }
    }
}
