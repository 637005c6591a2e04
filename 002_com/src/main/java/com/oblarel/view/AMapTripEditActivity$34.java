package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new location fix moves the location marker; a track point recorded by StrackService
 * ("track_updata") redraws the route.
 */
class AMapTripEditActivity$34 extends BroadcastReceiver {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$34(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("action_location_change".equals(action)) {
         this.activity.updateLocation();
      } else if("track_updata".equals(action)) {
         this.activity.currentTrip = this.activity.currentTripCenter.getCurrentTrip();
         if(this.activity.currentTrip != null) {
            this.activity.refreshTrackOverlay();
         }
      }
   }
}
