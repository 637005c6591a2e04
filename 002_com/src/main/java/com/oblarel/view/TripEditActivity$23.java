/*
 * Item click listener for the basic options pop-up, which has no discard row, so row 2 here means
 * delete rather than discard as in the full menu.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.AdapterView;

class TripEditActivity$23 implements AdapterView.OnItemClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$23(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows 0 and 1 close the pop-up before opening preview or settings, row 2 shows the delete
        // dialog before closing, and anything else only dismisses.
        switch (position) {
            case 0:
                this.tripEditActivity.basicPopDialog.dismiss();
                this.tripEditActivity.openPreview();
                return;
            case 1:
                this.tripEditActivity.basicPopDialog.dismiss();
                this.tripEditActivity.openSettings();
                return;
            case 2:
                this.tripEditActivity.showDeleteTripDialog();
                this.tripEditActivity.basicPopDialog.dismiss();
                return;
            default:
                this.tripEditActivity.basicPopDialog.dismiss();
                return;
        }
    }
}
