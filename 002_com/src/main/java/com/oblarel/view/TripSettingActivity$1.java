package com.oblarel.view;

import android.view.View;

/**
 * Public button handler. The three privacy buttons act as one group, so the other two are cleared
 * and share options shown.
 */
class TripSettingActivity$1 implements View.OnClickListener {
    final TripSettingActivity activity;

    TripSettingActivity$1(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.privateButton.setSelected(false);
        this.activity.publicButton.setSelected(true);
        this.activity.friendsButton.setSelected(false);
        this.activity.shareOptions.setVisibility(0);
    }
}
