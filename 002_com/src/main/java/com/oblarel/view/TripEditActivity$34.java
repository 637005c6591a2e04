package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new location fix moves the location marker; a track point recorded by StrackService
 * ("track_updata") redraws the route.
 */
class TripEditActivity$34 extends BroadcastReceiver {
   final TripEditActivity tripEditActivity;

   TripEditActivity$34(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("action_location_change".equals(action)) {
         this.tripEditActivity.updateLocation();
      } else if("track_updata".equals(action)) {
         this.tripEditActivity.currentTrip = this.tripEditActivity.currentTripCenter.getCurrentTrip();
         if(this.tripEditActivity.currentTrip != null) {
            this.tripEditActivity.refreshTrackOverlay();
         }
      }
   }
}
