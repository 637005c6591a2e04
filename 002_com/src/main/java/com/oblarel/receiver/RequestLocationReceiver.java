/*
 * Starts or stops location updates on the shared LocationCenter when the request-location or
 * request-location-end action arrives; other actions are ignored.
 */
package com.oblarel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblarel.location.LocationCenter;

public class RequestLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_request_location".equals(action)) {
            LocationCenter.getInstance(context).startLocating();
        }
        if ("action_request_location_end".equals(action)) {
            LocationCenter.getInstance(context).stopLocating();
        }
    }

}
