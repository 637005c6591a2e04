package com.oblarel.view;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

/**
 * Info-button click. Opens the flight info dialog for that flight.
 */
class FlightAdapter$3 implements View.OnClickListener {
    FlightAdapter adapter;
    FlightAdapter$3(FlightAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        String tag0 = view.getTag().toString();
        // "3info" becomes 3.
        int pos = Integer.valueOf(tag0.replaceAll("info", ""));
        Intent intent = new Intent();
        intent.setClass(adapter.context, FlightInfoDialogActivity.class);
        // The cast selects the Parcelable overload of putExtra, so Flight must be Parcelable.
        intent.putExtra("flight", (Parcelable) adapter.flights.get(pos));
        if (adapter.editTrip == true) {
            intent.putExtra("mode", adapter.editMode);
        } else {
            intent.putExtra("mode", adapter.viewMode);
        }
        adapter.context.startActivity(intent);
    }
}
