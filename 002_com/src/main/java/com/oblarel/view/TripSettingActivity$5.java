package com.oblarel.view;

import android.view.View;

/**
 * Sync button handler. It flips the button's state and mirrors it on the trip at once.
 */
class TripSettingActivity$5 implements View.OnClickListener {
    final TripSettingActivity activity;

    TripSettingActivity$5(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.syncButton.setSelected(!this.activity.syncButton.isSelected());
        // save() copies sync from the button again, so the button state is what gets stored.
        if (this.activity.trip != null)
            this.activity.trip.syncOnlyWifi = this.activity.syncButton.isSelected();
    }
}
