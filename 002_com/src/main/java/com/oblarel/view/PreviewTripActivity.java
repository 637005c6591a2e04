package com.oblarel.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the trip being recorded as it stands on this phone: its name, start date and way points
 * (time and text), whether or not it was uploaded yet ("tripId" is its server id, -1 before).
 */
public class PreviewTripActivity extends com.oblarel.view.base.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_trip_activity);
        findViewById(R.id.preview_trip_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CurrentTripCenter tripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        Trip trip = tripCenter.getCurrentTrip();
        List<String> rows = new ArrayList<String>();
        if (trip != null) {
            ((TextView) findViewById(R.id.preview_trip_name)).setText(trip.name);
            ((TextView) findViewById(R.id.preview_trip_date)).setText(Utility.formatDate(trip.startTime));
            for (Track track : tripCenter.getTracks()) {
                rows.add(Utility.formatDate(track.time, "yyyy.MM.dd HH:mm") + "  " + track.notes);
            }
        }
        ((ListView) findViewById(R.id.preview_trip_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
