package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * Sets up a new trip before its first way point, photo or hotel is saved: the trip settings
 * screen in its create mode, filled from the draft trip in "current_trip". It answers RESULT_OK
 * with "trip_state" true once the trip was created, and the created trip in "current_trip".
 */
public class TripSettingDialogActivity extends TripSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("mode", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("trip_state", trip != null && trip.id > 0);
        data.putExtra("current_trip", trip);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
