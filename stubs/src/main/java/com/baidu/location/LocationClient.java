/* Stand-in for Baidu location's client, handing on to Android's LocationManager: start asks the GPS (when the option
   opens it) and network providers for updates every scanSpan milliseconds, requestLocation hands on the newest last
   known fix, and each fix reaches the registered listeners on the main thread as a BDLocation typed by its
   provider. With the coordinate type "gcj02" the WGS-84 fix is moved into China's GCJ-02 system (unchanged outside
   China); any other type hands on WGS-84. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            try {
                // A scanSpan under 1000 makes Baidu's client locate only once. Here it instead
                // asks the provider for updates as often as it gives them (interval 0, no minimum
                // distance).
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f, updates,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w("LocationClient", "no permission for " + provider + ": " + e.getMessage());
            }
        }
    }

    public void stop() {
        if (started) {
            started = false;
            manager.removeUpdates(updates);
        }
    }

    /** Returns 0 when asked, 1 when the client is not started. Without a last known fix the next update answers. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException e) {
                Log.w("LocationClient", "no permission for " + provider + ": " + e.getMessage());
            }
        }
        if (newest != null) {
            final Location fix = newest;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
        return 0;
    }

    private List<String> providers() {
        List<String> all = manager.getAllProviders();
        List<String> result = new ArrayList<>();
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
            result.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            result.add(LocationManager.NETWORK_PROVIDER);
        }
        return result;
    }

    private void deliver(Location location) {
        // Every fix that is not from GPS is typed as a network fix. The stub never reports
        // TypeOffLineLocation or Baidu's failure types, so listeners always get a fix with
        // coordinates.
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Baidu's client also converts to its own bd09ll system, but this stub converts only to
        // gcj02.
        if ("gcj02".equalsIgnoreCase(option.coorType) && inChina(latitude, longitude)) {
            double x = longitude - 105.0;
            double y = latitude - 35.0;
            double radLatitude = Math.toRadians(latitude);
            double magic = 1 - ECCENTRICITY_SQUARED * Math.sin(radLatitude) * Math.sin(radLatitude);
            double sqrtMagic = Math.sqrt(magic);
            latitude += shiftLatitude(x, y) * 180.0
                    / ((AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * Math.PI);
            longitude += shiftLongitude(x, y) * 180.0 / (AXIS / sqrtMagic * Math.cos(radLatitude) * Math.PI);
        }
        BDLocation result = new BDLocation(type, latitude, longitude,
                location.hasAccuracy() ? location.getAccuracy() : 0f);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }

    private static boolean inChina(double latitude, double longitude) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }

    private static double shiftLatitude(double x, double y) {
        return -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + waves(x) + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
    }

    private static double shiftLongitude(double x, double y) {
        return 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + waves(x) + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
    }

    private static double waves(double x) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
    }
}
