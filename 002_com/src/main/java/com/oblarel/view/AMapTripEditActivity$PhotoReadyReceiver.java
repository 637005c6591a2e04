/*
 * One-shot receiver that waits for a "makePhotoEnd" broadcast carrying a targetPath. It loads that
 * photo as the trip cover, then unregisters itself and clears the activity's reference.
 */
package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AMapTripEditActivity$PhotoReadyReceiver extends BroadcastReceiver {
    final AMapTripEditActivity activity;

    AMapTripEditActivity$PhotoReadyReceiver(AMapTripEditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((action != null) && ("makePhotoEnd".equals(action))) {
            String targetPath = intent.getStringExtra("targetPath");
            if (targetPath != null) {
                this.activity.loadCover(targetPath, this.activity.coverView);
                // Unregistering here means only the first finished photo with a target path sets
                // the cover. Clearing the field lets the activity register a fresh receiver later.
                this.activity.unregisterReceiver(this.activity.photoReadyReceiver);
                this.activity.photoReadyReceiver = null;
            }
        }
    }
}
