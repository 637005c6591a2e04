/*
 * Starts PlayTripActivity with the current trip's name and ended flag, and adds a start point when
 * the last way point has one.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;

import com.oblarel.bean.Track;

/**
 * The play button: plays the trip on this phone (mode 11) on the map, from its last way point.
 */
class TripEditActivity$5 implements View.OnClickListener {
   final TripEditActivity tripEditActivity;

   TripEditActivity$5(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void onClick(View view) {
      // With no current trip the tap does nothing.
      if(this.tripEditActivity.currentTrip == null) {
         return;
      }
      Intent intent = new Intent(this.tripEditActivity.activity, PlayTripActivity.class);
      intent.putExtra("mode", 11);
      intent.putExtra("tripname", this.tripEditActivity.currentTrip.name);
      intent.putExtra("end", this.tripEditActivity.currentTrip.ended);
      Track last = this.tripEditActivity.currentTripCenter.getLastTrack();
      // The earth coordinates are only checked against 2000; the values sent are the mars ones,
      // scaled by 1e6 and cut to int, so 39.9088234 becomes 39908823.
      if(last != null && last.earthLatitude != 2000 && last.earthLongitude != 2000) {
         intent.putExtra("lat", (int)(last.marsLatitude * 1e6));
         intent.putExtra("lng", (int)(last.marsLongitude * 1e6));
      }
      this.tripEditActivity.startActivity(intent);
   }
}
