/*
 * The location broadcast receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the service. Repeat starts reuse the running request instead of
 * starting another.
 */
package com.oblarel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.oblarel.location.LocationCenter;

/**
 * Gets the app a location fix: each start asks LocationCenter for fixes, and the first fix that
 * LocationCenter broadcasts ("action_location_change") ends the request and the service.
 */
public class LocationService extends Service {
    /**
     * Set by the first start; tells onDestroy whether LocationCenter has to be told to stop.
     */
    private boolean locating = false;

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action ends the service; onDestroy then stops the location
            // request.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(locationReceiver, new IntentFilter("action_location_change"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!locating) {
            LocationCenter.getInstance(this).startLocating();
            locating = true;
        }
        // If the process is killed, the service is not restarted until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(locationReceiver);
        if (locating) {
            LocationCenter.getInstance(this).stopLocating();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
