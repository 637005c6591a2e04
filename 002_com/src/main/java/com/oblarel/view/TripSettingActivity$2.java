package com.oblarel.view;

import android.view.View;

/**
 * Friends button handler. It selects friends only and keeps share options visible.
 */
class TripSettingActivity$2 implements View.OnClickListener {
    final TripSettingActivity activity;

    TripSettingActivity$2(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.privateButton.setSelected(false);
        this.activity.publicButton.setSelected(false);
        this.activity.friendsButton.setSelected(true);
        this.activity.shareOptions.setVisibility(0);
    }
}
