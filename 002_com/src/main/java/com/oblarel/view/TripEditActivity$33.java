/*
 * Click listener for the photo tip dialog button, built with the dialog's check box and the
 * request code the tip was shown for.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.CheckBox;

class TripEditActivity$33 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;
    final CheckBox checkBox;
    final int requestCode;

    TripEditActivity$33(TripEditActivity tripEditActivity, CheckBox checkBox, int i) {
        this.tripEditActivity = tripEditActivity;
        this.checkBox = checkBox;
        this.requestCode = i;
    }

    @Override
    public void onClick(View v) {
        // When the box is checked, request code 32 clears shareNoWifi and any other code clears
        // shareNoNetwork; the dialog is cancelled in every case.
        if (this.checkBox.isChecked()) {
            if (this.requestCode == 32) {
                this.tripEditActivity.shareNoWifi = false;
            } else {
                this.tripEditActivity.shareNoNetwork = false;
            }
        }
        this.tripEditActivity.photoTipDialog.cancel();
    }
}
