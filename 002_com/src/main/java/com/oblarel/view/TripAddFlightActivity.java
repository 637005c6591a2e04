/*
 * Fills the four fields from the flight being edited or from a new one dated now, and on save
 * writes them back into that same Flight object before looking for the current trip. When
 * CurrentTripCenter has no trip, save stops and opens the trip settings under request code 2; a
 * confirmed result runs save again, which rereads the fields. Only with a trip does the flight get
 * its trip id, get stored and come back to the caller as the "flight" extra.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.oblarel.R;
import com.oblarel.bean.Flight;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;

/**
 * Adds a flight to the trip being recorded, or edits one ("flight", mode 3): its number, the
 * departure day (yyyy.MM.dd) and the cities the user gives. The flight is kept on this phone and
 * marked for upload; SyncService sends it with the trip. With no trip yet, the trip settings are
 * asked for first (TripSettingDialogActivity), as for hotels.
 */
public class TripAddFlightActivity extends BaseActivity {
    private EditText numberEdit;
    private EditText dateEdit;
    private EditText departureEdit;
    private EditText arrivalEdit;
    private Flight flight;
    private CurrentTripCenter tripCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_add_flight);
        tripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        numberEdit = (EditText) findViewById(R.id.flight_number);
        dateEdit = (EditText) findViewById(R.id.flight_date);
        departureEdit = (EditText) findViewById(R.id.flight_departure_city);
        arrivalEdit = (EditText) findViewById(R.id.flight_arrival_city);
        // A mode-3 intent without a flight extra also gives null and so a new flight.
        flight = getIntent().getIntExtra("mode", 0) == 3 ? (Flight) getIntent().getParcelableExtra("flight") : null;
        if (flight == null) {
            flight = new Flight();
            flight.departureTime = System.currentTimeMillis();
        }
        numberEdit.setText(flight.flightNumber);
        dateEdit.setText(Utility.formatDate(flight.departureTime));
        departureEdit.setText(flight.userDepartureCity);
        arrivalEdit.setText(flight.userArrivalCity);
        findViewById(R.id.flight_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.flight_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String number = numberEdit.getText().toString().trim();
        if (number.isEmpty()) {
            Utility.showToast(getApplicationContext(), R.string.trip_flight_number_needed);
            return;
        }
        // Flight numbers are stored upper-case, so "ca1234" is saved as "CA1234".
        flight.flightNumber = number.toUpperCase();
        if (!TextUtils.isEmpty(dateEdit.getText())) {
            // A result of 0 or less keeps the previous departure time; an empty field skips
            // parsing altogether.
            long day = Utility.parseTime(dateEdit.getText().toString(), null, "yyyy.MM.dd");
            if (day > 0) {
                flight.departureTime = day;
            }
        }
        flight.userDepartureCity = departureEdit.getText().toString().trim();
        flight.userArrivalCity = arrivalEdit.getText().toString().trim();
        Trip trip = tripCenter.getCurrentTrip();
        // The fields already sit in flight at this point, and the later save rereads them into the
        // same object.
        if (trip == null) {
            Intent intent = new Intent(this, TripSettingDialogActivity.class);
            intent.putExtra("current_trip", new Trip());
            startActivityForResult(intent, 2);
            return;
        }
        flight.tripId = trip.id;
        // needUpload marks the flight for the next sync instead of sending it from here.
        flight.needUpload = true;
        tripCenter.saveFlight(flight);
        Intent data = new Intent();
        data.putExtra("flight", flight);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries trip_state true retries the save; cancelling or a false state
        // leaves the screen open with the typed values.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("trip_state", false)) {
            save();
        }
    }
}
