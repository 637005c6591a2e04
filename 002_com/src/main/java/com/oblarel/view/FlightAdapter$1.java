package com.oblarel.view;

import android.view.View;

/**
 * Row click. The row tag is "flight" plus the position.
 */
class FlightAdapter$1 implements View.OnClickListener {
    FlightAdapter adapter;
    FlightAdapter$1(FlightAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        String tag = view.getTag().toString();
        // "flight3" becomes 3.
        int pos = Integer.valueOf(tag.replaceAll("flight", ""));
        adapter.editFlight(pos);
    }
}
