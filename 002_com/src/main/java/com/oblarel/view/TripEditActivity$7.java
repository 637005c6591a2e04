package com.oblarel.view;

import android.content.Intent;
import android.view.View;

import com.oblarel.location.ILocationCenter;

/**
 * The photo button adds a way point from the last known location, like the add button of the map
 * editor.
 */
class TripEditActivity$7 implements View.OnClickListener {
   final TripEditActivity tripEditActivity;

   TripEditActivity$7(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void onClick(View view) {
      Intent intent = ILocationCenter.buildLocationIntent(this.tripEditActivity.locationCenter.getLastLocation());
      intent.putExtra("trip_name", this.tripEditActivity.tripNameEdit.getText().toString());
      intent.setClass(this.tripEditActivity.activity, TripAddWayPointActivity.class);
      intent.putExtra("isEditTrip", this.tripEditActivity.isEditTrip);
      intent.putExtra("mode", 1);
      intent.putExtra("source", 0);
      this.tripEditActivity.startActivityForResult(intent, 20);
   }
}
