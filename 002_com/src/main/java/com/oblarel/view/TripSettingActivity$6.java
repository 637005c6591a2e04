package com.oblarel.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.oblarel.utility.Utility;

/**
 * Handles messages from the event listener. arg1 -1 shows an error toast. arg1 21 is the privacy
 * update, where arg2 1 means HTTP 200. Other arg1 values are ignored.
 */
class TripSettingActivity$6 extends Handler {
    final TripSettingActivity activity;

    TripSettingActivity$6(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.arg1 == -1)
        {
            this.activity.dismissProgress();
            Utility.showToast(this.activity.activity, 2131166111);
        }
        else if (message.arg1 == 21)
        {
            this.activity.dismissProgress();
            // On success, the trip goes back as RESULT_OK and the screen closes. On failure, a
            // toast is shown and the screen stays open.
            if (message.arg2 == 1)
            {
                Intent intent = new Intent();
                intent.putExtra("current_trip", this.activity.trip);
                this.activity.setResult(-1, intent);
                this.activity.finish();
                Utility.showToast(this.activity.activity, 2131166159);
            }
            else
            {
                Utility.showToast(this.activity.activity, 2131166158);
            }
        }
    }
}
