/*
 * Item click listener for the track list that opens the waypoint screen in mode 2 for the tapped
 * track. It passes the edit flag, the trip privacy, and the track's id and large photo URI, and
 * waits for a result under request code 20.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;


class TripEditActivity$13 implements AdapterView.OnItemClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$13(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions are shifted by one, so position 1 maps to the first track; row 0, a null track
        // list and rows past the end are ignored.
        if (this.tripEditActivity.tracks != null && position - 1 >= 0 && position - 1 < this.tripEditActivity.tracks.size()) {
            Intent intent = new Intent();
            this.tripEditActivity.pendingTrack = this.tripEditActivity.tracks.get(position - 1);
            intent.setClass(this.tripEditActivity.activity, TripAddWayPointActivity.class);
            intent.putExtra("isEditTrip", this.tripEditActivity.isEditTrip);
            intent.putExtra("mode", 2);
            intent.putExtra("trip_privacy", this.tripEditActivity.tripPrivacy);
            intent.putExtra("id", this.tripEditActivity.pendingTrack.id);
            intent.putExtra("bigPhotoUri", this.tripEditActivity.pendingTrack.bigPhotoUri);
            this.tripEditActivity.startActivityForResult(intent, 20);
        }
    }
}
