/*
 * Touch listener that tells a short tap from a longer press by timing the gap between finger down
 * and finger up. While the title is being edited, lifting the finger only saves the trip name.
 * Otherwise a press shorter than 200 ms opens the map editing screen with the edit flag and, when
 * known, the current point in microdegrees. It also logs an analytics event when no trip is
 * loaded.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.tendcloud.tenddata.TCAgent;

class TripEditActivity$12 implements View.OnTouchListener {
    /**
     * Time of the last ACTION_DOWN in milliseconds, kept between calls so ACTION_UP can measure
     * the press; for example, down at 1000 and up at 1150 gives 150, which counts as a tap.
     */
    private long downTime;
    final TripEditActivity tripEditActivity;

    TripEditActivity$12(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        Logger.e("action is " + action);
        if (action == MotionEvent.ACTION_DOWN) {
            this.downTime = System.currentTimeMillis();
            Logger.e("action_down");
        }
        if (action == MotionEvent.ACTION_UP) {
            Logger.e("action_up " + (System.currentTimeMillis() - this.downTime));
            if (this.tripEditActivity.editingTitle) {
                this.tripEditActivity.saveTripName();
            } else if (System.currentTimeMillis() - this.downTime < 200) {
                // a short tap opens the map
                Intent intent = new Intent();
                intent.setClass(this.tripEditActivity.getApplicationContext(), TripEditMapActivity.class);
                intent.putExtra("isEditTrip", this.tripEditActivity.isEditTrip);
                // Coordinates are added only when a point is known, so otherwise the map screen
                // gets no Latitude or Longitude extras.
                if (this.tripEditActivity.currentGeoPoint != null) {
                    intent.putExtra("Latitude", this.tripEditActivity.currentGeoPoint.getLatitudeE6());
                    intent.putExtra("Longitude", this.tripEditActivity.currentGeoPoint.getLongitudeE6());
                }
                this.tripEditActivity.startActivity(intent);
                if (this.tripEditActivity.currentTrip == null) {
                    TCAgent.onEvent(this.tripEditActivity, this.tripEditActivity.getString(R.string.tc_trip_record), this.tripEditActivity.getString(R.string.tc_trip_map_no_trip));
                }
            }
        }
        // Returning true consumes every event, which is what keeps the view receiving the
        // ACTION_UP that follows an ACTION_DOWN.
        return true;
    }
}
