/*
 * Dialog button listener that only dismisses the confirm dialog when it is still showing; the
 * forced-sync listener also dismisses it, but after starting a sync.
 */
package com.oblarel.view;

import android.content.DialogInterface;

class TripEditActivity$29 implements DialogInterface.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$29(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.tripEditActivity.confirmDialog.isShowing()) {
            this.tripEditActivity.confirmDialog.dismiss();
        }
    }
}
