package com.oblarel.view;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

/**
 * Edit-button click. Opens the airport dialog for that flight.
 */
class FlightAdapter$2 implements View.OnClickListener {
    FlightAdapter adapter;
    FlightAdapter$2(FlightAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        String tag = view.getTag().toString();
        // "3edit" becomes 3.
        int pos = Integer.valueOf(tag.replaceAll("edit", ""));
        Intent intent = new Intent();
        intent.setClass(adapter.context, FlightAirPortsDialogActivity.class);
        // The cast selects the Parcelable overload of putExtra, so Flight must be Parcelable.
        intent.putExtra("flight", (Parcelable) adapter.flights.get(pos));
        // The mode extra is editMode in edit mode and viewMode otherwise.
        if (adapter.editTrip == true) {
            intent.putExtra("mode", adapter.editMode);
        } else {
            intent.putExtra("mode", adapter.viewMode);
        }
        adapter.context.startActivity(intent);
    }
}
