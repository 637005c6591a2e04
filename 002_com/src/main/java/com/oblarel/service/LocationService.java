package com.oblarel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.oblarel.location.LocationCenter;

/**
 * Gets the device a fresh position: started when the app opens (and by screens that have no fix
 * yet), it keeps LocationCenter locating until the first fix is broadcast, then stops itself.
 */
public class LocationService extends Service {
    private boolean locating;

    private final BroadcastReceiver fixReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("Latitude")) {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(fixReceiver, new IntentFilter("action_location_change"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!locating) {
            locating = true;
            LocationCenter.getInstance(getApplicationContext()).startLocating();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(fixReceiver);
        if (locating) {
            locating = false;
            LocationCenter.getInstance(getApplicationContext()).stopLocating();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
