/*
 * Touch listener on the map preview that tells a tap from a long press by timing it. ACTION_DOWN
 * stores the time. On ACTION_UP, a title edit in progress is saved first. Otherwise, a touch
 * shorter than 200 ms opens AMapTripEditMapActivity, passing the center as E6 coordinates when one
 * is known.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.tendcloud.tenddata.TCAgent;

class AMapTripEditActivity$12 implements View.OnTouchListener {
   /**
    * Wall-clock time of the last ACTION_DOWN in ms; it stays 0 until the first press.
    */
   private long lastDownTime;
   final AMapTripEditActivity activity;

   AMapTripEditActivity$12(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      int action = event.getAction();
      Logger.e("action is " + action);
      if(action == MotionEvent.ACTION_DOWN) {
         this.lastDownTime = System.currentTimeMillis();
         Logger.e("action_down");
      }

      if(action == MotionEvent.ACTION_UP) {
         // Example: down at 1000 ms and up at 1150 ms gives 150, which is under 200, so the map
         // opens; a 250 ms hold does nothing.
         Logger.e("action_up " + (System.currentTimeMillis() - this.lastDownTime));
         if(this.activity.editingTitle) {
            this.activity.saveTitle();
         } else if(System.currentTimeMillis() - this.lastDownTime < 200L) {
            // a short tap opens the full map
            Intent intent = new Intent();
            intent.putExtra("isEditTrip", this.activity.isEditTrip);
            // Without a center point, the map opens with no position extras.
            if(this.activity.centerGeoPoint != null) {
               intent.putExtra("Latitude", this.activity.centerGeoPoint.getLatitudeE6());
               intent.putExtra("Longitude", this.activity.centerGeoPoint.getLongitudeE6());
            }

            intent.setClass(this.activity.getApplicationContext(), AMapTripEditMapActivity.class);
            this.activity.startActivity(intent);
            if(this.activity.currentTrip == null) {
               TCAgent.onEvent(this.activity.activity, this.activity.getString(R.string.tc_trip_record), this.activity.getString(R.string.tc_trip_map_no_trip));
            }
         }
      }

      // Always consumes the touch, so the view gets no click or scroll of its own.
      return true;
   }
}
