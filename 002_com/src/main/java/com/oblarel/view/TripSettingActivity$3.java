package com.oblarel.view;

import android.view.View;

/**
 * Private button handler. It hides share options as INVISIBLE (4), so their layout space remains.
 */
class TripSettingActivity$3 implements View.OnClickListener {
    final TripSettingActivity activity;

    TripSettingActivity$3(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.privateButton.setSelected(true);
        this.activity.publicButton.setSelected(false);
        this.activity.friendsButton.setSelected(false);
        this.activity.shareOptions.setVisibility(4);
    }
}
