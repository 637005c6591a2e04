/*
 * Click listener that starts adding a new waypoint. It builds an intent from the current location,
 * adds the typed trip name, mode 1 and source 0, and opens the waypoint screen under request code
 * 20. It then logs an analytics event.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.location.LocationCenter;
import com.tendcloud.tenddata.TCAgent;

class TripEditActivity$14 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$14(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = LocationCenter.buildLocationIntent(this.tripEditActivity.locationCenter.getLocation());
        intent.putExtra("trip_name", this.tripEditActivity.tripNameEdit.getText().toString());
        intent.setClass(this.tripEditActivity.activity, TripAddWayPointActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("source", 0);
        this.tripEditActivity.startActivityForResult(intent, 20);
        TCAgent.onEvent(this.tripEditActivity, this.tripEditActivity.getString(R.string.tc_trip_edit), this.tripEditActivity.getString(R.string.tc_trip_add_way_point));
        // Hides the locate layout that the first-edit runnable made visible, because a waypoint is
        // now being added.
        this.tripEditActivity.locateLayout.setVisibility(View.GONE);
    }
}
