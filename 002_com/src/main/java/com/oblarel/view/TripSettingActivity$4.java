package com.oblarel.view;

import android.view.View;

/**
 * Save button handler. It runs the same save() as the back key.
 */
class TripSettingActivity$4 implements View.OnClickListener {
    final TripSettingActivity activity;

    TripSettingActivity$4(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.save();
    }
}
