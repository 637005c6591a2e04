package com.oblarel.view;

import android.content.Intent;
import android.view.View;

import com.oblarel.bean.Track;

class TripEditMapActivity$8 implements View.OnClickListener {
    final TripEditMapActivity activity;

    TripEditMapActivity$8(TripEditMapActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public void onClick(View v) {
        Track track = this.activity.overlayTrack.getTrackAt(this.activity.overlayTrack.indexOfLocation(this.activity.selectedTrackId));
        // Nothing opens without a selected track, and a track whose id is -1 is skipped too.
        if (track != null && track.id != -1) {
            Intent intent = new Intent();
            intent.setClass(this.activity.context, TripAddWayPointActivity.class);
            intent.putExtra("mode", 2);
            intent.putExtra("id", track.id);
            if (this.activity.isEditTrip) {
                intent.putExtra("isEditTrip", true);
            }
            this.activity.startActivityForResult(intent, 21);
            // Set only after the edit screen is launched with request code 21, so it stays
            // unchanged when nothing opens.
            this.activity.editingTrack = track;
        }
    }
}
