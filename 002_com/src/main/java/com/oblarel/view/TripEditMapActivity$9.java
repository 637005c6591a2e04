package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblarel.map.OverlayTrack;

class TripEditMapActivity$9 extends BroadcastReceiver {
    final TripEditMapActivity activity;

    TripEditMapActivity$9(TripEditMapActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action != null) {
            if ("action_location_change".equals(action)) {
                this.activity.updateLocation();
            } else if ("track_updata".equals(action)) {
                // A track update may arrive before the overlay exists, so create it here rather
                // than drop the update.
                if (this.activity.overlayTrack == null) {
                    this.activity.overlayTrack = new OverlayTrack();
                }
                this.activity.overlayTrack.updataLocations(this.activity.trackManager.getLocationTracks());
                // Redraws the map so the new locations appear.
                this.activity.mapView.invalidate();
            }
        }
    }
}
