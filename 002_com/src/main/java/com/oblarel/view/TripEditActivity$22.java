/*
 * Item click listener for the full options pop-up, where rows 0 to 3 map to preview, settings,
 * discard and delete.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.AdapterView;

class TripEditActivity$22 implements AdapterView.OnItemClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$22(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows 0 and 1 dismiss the pop-up before opening the next screen, rows 2 and 3 show their
        // confirmation dialog first and dismiss afterwards, and any other position only closes the
        // pop-up.
        switch (position) {
            case 0:
                this.tripEditActivity.optionsPopDialog.dismiss();
                this.tripEditActivity.openPreview();
                return;
            case 1:
                this.tripEditActivity.optionsPopDialog.dismiss();
                this.tripEditActivity.openSettings();
                return;
            case 2:
                this.tripEditActivity.showDiscardDialog();
                this.tripEditActivity.optionsPopDialog.dismiss();
                return;
            case 3:
                this.tripEditActivity.showDeleteTripDialog();
                this.tripEditActivity.optionsPopDialog.dismiss();
                return;
            default:
                this.tripEditActivity.optionsPopDialog.dismiss();
                return;
        }
    }
}
