/*
 * Waits for a "makePhotoEnd" broadcast and, when it carries a targetPath, reloads the activity's
 * default cover view.
 */
package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TripEditActivity$PhotoReadyReceiver extends BroadcastReceiver {
    final TripEditActivity activity;

    TripEditActivity$PhotoReadyReceiver(final TripEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action != null && "makePhotoEnd".equals(action)) {
            final String targetPath = intent.getStringExtra("targetPath");
            if (targetPath != null) {
                //重新加载图片
                activity.loadDefaultCover(activity.coverView);
                // The receiver unregisters itself and clears the activity's field, so it reacts to
                // one such broadcast only; one without targetPath leaves it registered.
                activity.unregisterReceiver(activity.photoReadyReceiver);
                activity.photoReadyReceiver = null;
            }
        }
    }

}
