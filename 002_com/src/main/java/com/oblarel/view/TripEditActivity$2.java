/*
 * Click listener that ends title editing; saveTripName runs only when the field holds text, so an
 * emptied field skips the save before finishEditing runs.
 */
package com.oblarel.view;

import android.text.TextUtils;
import android.view.View;

class TripEditActivity$2 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$2(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(this.tripEditActivity.tripNameEdit.getText().toString())) {
            this.tripEditActivity.saveTripName();
        }
        this.tripEditActivity.finishEditing();
    }
}
