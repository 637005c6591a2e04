/*
 * Base for location sources. Subclasses supply the start, stop and current-fix methods, while this
 * class holds the LocationManager and turns fixes into broadcast intents sent through the
 * application context. The paired public methods, such as start, startLocation and
 * getLastLocation, only forward to the abstract ones.
 */
package com.oblarel.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.oblarel.CrashApplication;

public abstract class ILocationCenter {
    /**
     * Broadcasts and activity starts without an activity use this application context. The
     * constructor's context serves only to look up the LocationManager.
     */
    public Context context = CrashApplication.getInstance();
    public LocationManager locationManager;

    public ILocationCenter(Context context) {
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void openGPSSetting(Activity activity) {
        final Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (activity != null) {
            activity.startActivityForResult(intent, 10);
        } else {
            // A non-activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK. On
            // this path no result comes back, unlike the request-code-10 path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static Intent createLocationIntent(Location location) {
        Intent intent = new Intent();
        if (location != null) {
            // Coordinates are sent as integer microdegrees, so latitude 39.9042 becomes 39904200,
            // and the cast truncates toward zero. A null fix sends only type "null".
            intent.putExtra("Latitude", (int) (location.getLatitude() * 1E6));
            intent.putExtra("Longitude", (int) (location.getLongitude() * 1E6));
        } else {
            intent.putExtra("type", "null");
        }
        return intent;
    }

    public void sendLocationChangeAction(Location location) {
        Intent intent = createLocationIntent(location);
        intent.setAction("action_location_change");
        context.sendBroadcast(intent);
    }

    public abstract void startLocating();

    public abstract void stopLocating();

    public abstract Location getLocation();

    public void startLocation() {
        startLocating();
    }

    public void stopLocation() {
        stopLocating();
    }

    public void start() {
        startLocating();
    }

    public void stop() {
        stopLocating();
    }

    public Location getLastLocation() {
        return getLocation();
    }

    public static Intent buildLocationIntent(Location location) {
        return createLocationIntent(location);
    }
}
