/*
 * Click handler that starts adding a waypoint. It builds a location intent from the last known
 * location and adds the current title. It then opens AMapTripAddWayPointActivity in mode 1 with
 * source 0 for request 20, logs an analytics event and hides the end-trip layout.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.location.ILocationCenter;
import com.tendcloud.tenddata.TCAgent;

class AMapTripEditActivity$14 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$14(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      Intent intent = ILocationCenter.buildLocationIntent(this.activity.locationCenter.getLastLocation());
      // The title is taken as typed, even if it has not been saved yet.
      intent.putExtra("trip_name", this.activity.titleEdit.getText().toString());
      intent.setClass(this.activity.activity, AMapTripAddWayPointActivity.class);
      intent.putExtra("mode", 1);
      intent.putExtra("source", 0);
      this.activity.startActivityForResult(intent, 20);
      TCAgent.onEvent(this.activity, this.activity.getString(R.string.tc_trip_edit), this.activity.getString(R.string.tc_trip_add_way_point));
      this.activity.endTripLayout.setVisibility(View.GONE);
   }
}
