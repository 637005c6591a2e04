/*
 * Dialog button listener that only dismisses the notice dialog, shown when a Wi-Fi-only trip
 * cannot sync, if it is still showing.
 */
package com.oblarel.view;

import android.content.DialogInterface;

class TripEditActivity$31 implements DialogInterface.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$31(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.tripEditActivity.noticeDialog.isShowing()) {
            this.tripEditActivity.noticeDialog.dismiss();
        }
    }
}
