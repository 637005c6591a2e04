package com.oblarel.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Pair;

import com.google.android.maps.GeoPoint;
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

    /** The map point of a position given in degrees. */
    public static GeoPoint toGeoPoint(double latitude, double longitude) {
        return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }

    /** The middle of the box given by its latitudes and longitudes. */
    public static GeoPoint getCenterPoint(double maxLat, double minLat, double minLng, double maxLng) {
        return toGeoPoint((maxLat + minLat) / 2, (minLng + maxLng) / 2);
    }

    /**
     * The largest zoom level (3 to 18) at which the four points, each {longitude, latitude}, fit a
     * map of the given size in pixels, with 256-pixel Web Mercator tiles.
     */
    public static int getFitZoomLevel(double[] maxLat, double[] minLat, double[] maxLng, double[] minLng,
                                      int height, int width) {
        double lngSpan = Math.max(maxLng[0] - minLng[0], 1E-6) / 360;
        double latSpan = Math.max(mercatorY(maxLat[1]) - mercatorY(minLat[1]), 1E-6);
        double zoom = Math.min(Math.log(width / (256 * lngSpan)), Math.log(height / (256 * latSpan))) / Math.log(2);
        return (int) Math.max(3, Math.min(18, Math.floor(zoom)));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
