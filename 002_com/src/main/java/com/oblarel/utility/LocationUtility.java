package com.oblarel.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Pair;

import com.oblarel.CrashApplication;
import com.oblarel.location.LocationCenter;

import java.io.IOException;
import java.util.List;

/**
 * Distances, place search and the device position.
 */
public class LocationUtility {

    /** Distance in meters between two positions. */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /** The first place the geocoder finds for the name, or null. */
    public static Address findAddress(String name) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(CrashApplication.getInstance()).getFromLocationName(name, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            Logger.e("LocationUtility", e);
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Address getAddressFromName(String name) {
        return findAddress(name);
    }

    /** The device's latest position as (latitude, longitude), or (0, 0) before the first fix. */
    public static Pair<Double, Double> getLatLng(Context context) {
        Location location = LocationCenter.getInstance(context).getLocation();
        if (location == null) {
            return new Pair<Double, Double>(0d, 0d);
        }
        return new Pair<Double, Double>(location.getLatitude(), location.getLongitude());
    }

    /** A GPS position shifted as the map shows it: {longitude, latitude}. */
    public static double[] convertCoordinates(Location location, Context context) {
        return AMapLocationUtility.correctLocation(location, context);
    }
}
