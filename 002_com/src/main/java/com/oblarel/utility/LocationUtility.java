package com.oblarel.utility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Pair;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.location.LocationCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Distances, place search, the device position, and the positions and zoom levels of the Google
 * map screens. Positions in double[] are {longitude, latitude}; "mars" is the shifted system the
 * maps of China use (see AMapLocationUtility).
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

    public static double[] convertToMapCoordinates(Location location, Context context) {
        return AMapLocationUtility.correctLocation(location, context);
    }

    public static double[] toMarsCoordinates(Location location, Context context) {
        return AMapLocationUtility.correctLocation(location, context);
    }

    public static double[] convertLocation(Location location, Context context) {
        return AMapLocationUtility.correctLocation(location, context);
    }

    public static double[] toMars(Location location, Context context) {
        return AMapLocationUtility.correctLocation(location, context);
    }

    public static double[] toMars(double lng, double lat, Context context) {
        return AMapLocationUtility.correctCoordinates(lng, lat, context);
    }

    public static double[] offsetLocation(double lng, double lat, Context context) {
        return AMapLocationUtility.correctCoordinates(lng, lat, context);
    }

    public static GeoPoint toMars(GeoPoint point, MapActivity activity) {
        double[] mars = AMapLocationUtility.correctCoordinates(point.getLongitudeE6() / 1E6, point.getLatitudeE6() / 1E6, activity);
        return toGeoPoint(mars[1], mars[0]);
    }

    /** Back from the map's shifted system to GPS: {longitude, latitude}. */
    public static double[] toEarth(double lng, double lat, Context context) {
        return AMapLocationUtility.reverseCorrectCoordinates(lng, lat, context);
    }

    public static GeoPoint toGeoPoint(double lat, double lng) {
        return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
    }

    /** The point as the "Latitude"/"Longitude" microdegree extras the location screens return. */
    public static Intent createIntent(GeoPoint point) {
        Intent intent = new Intent();
        if (point != null) {
            intent.putExtra("Latitude", point.getLatitudeE6());
            intent.putExtra("Longitude", point.getLongitudeE6());
        }
        return intent;
    }

    /** The point of createIntent's extras, or null when they are missing. */
    public static GeoPoint getGeoPoint(Intent intent) {
        if (intent == null || !intent.hasExtra("Latitude") || !intent.hasExtra("Longitude")) {
            return null;
        }
        return new GeoPoint(intent.getIntExtra("Latitude", 0), intent.getIntExtra("Longitude", 0));
    }

    /** Time zone of the position by its longitude (15 degrees an hour), e.g. "GMT+08:00". */
    public static String getTimeZone(double lng, double lat, Context context) {
        int minutes = (int) Math.round(lng / 15) * 60;
        return String.format(java.util.Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static String getTimeZoneId(double lng, double lat, Context context) {
        return getTimeZone(lng, lat, context);
    }

    /** Middle of the box given by two latitudes and two longitudes. */
    public static GeoPoint getCenterPoint(double lat1, double lat2, double lng1, double lng2) {
        return toGeoPoint((lat1 + lat2) / 2, (lng1 + lng2) / 2);
    }

    public static GeoPoint getBoundsCenter(double lat1, double lat2, double lng1, double lng2) {
        return getCenterPoint(lat1, lat2, lng1, lng2);
    }

    public static GeoPoint getRectCenter(double lat1, double lat2, double lng1, double lng2) {
        return getCenterPoint(lat1, lat2, lng1, lng2);
    }

    /** The highest zoom level (1 to 19) at which the four {longitude, latitude} points fit height x width pixels. */
    public static int calculateZoomLevel(double[] p1, double[] p2, double[] p3, double[] p4, int height, int width) {
        double minLng = Math.min(Math.min(p1[0], p2[0]), Math.min(p3[0], p4[0]));
        double maxLng = Math.max(Math.max(p1[0], p2[0]), Math.max(p3[0], p4[0]));
        double minLat = Math.min(Math.min(p1[1], p2[1]), Math.min(p3[1], p4[1]));
        double maxLat = Math.max(Math.max(p1[1], p2[1]), Math.max(p3[1], p4[1]));
        return fitZoom(minLat, maxLat, minLng, maxLng, height, width);
    }

    public static int getFitZoomLevel(double[] p1, double[] p2, double[] p3, double[] p4, int height, int width) {
        return calculateZoomLevel(p1, p2, p3, p4, height, width);
    }

    /**
     * The zoom level at which the box (two latitudes, two longitudes) fits the map view: the
     * current level when it fits already, else the level that fits.
     */
    public static int fitZoomLevel(double lat1, double lng1, double lat2, double lng2, int zoomLevel,
                                   android.view.View mapView) {
        return Math.min(zoomLevel, fitZoom(Math.min(lat1, lat2), Math.max(lat1, lat2), Math.min(lng1, lng2),
                Math.max(lng1, lng2), mapView.getHeight(), mapView.getWidth()));
    }

    static int fitZoom(double minLat, double maxLat, double minLng, double maxLng, int height, int width) {
        double spanX = (maxLng - minLng) / 360;
        double spanY = Math.abs(mercatorY(maxLat) - mercatorY(minLat));
        if (spanX <= 0 && spanY <= 0 || width <= 0 || height <= 0) {
            return 17;
        }
        double scale = Math.min(spanX > 0 ? width / (256 * spanX) : Double.MAX_VALUE,
                spanY > 0 ? height / (256 * spanY) : Double.MAX_VALUE);
        int zoom = (int) Math.floor(Math.log(scale) / Math.log(2));
        return Math.max(1, Math.min(19, zoom));
    }

    /** Web Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Meters that five screen pixels cover at the zoom level; shorter track steps are merged. */
    public static double getMinDistanceForZoom(int zoomLevel) {
        return 5 * 156543.03392 / Math.pow(2, zoomLevel);
    }

    /** The track's point: its GPS position for country 0, its map position otherwise. */
    public static GeoPoint trackToGeoPoint(Track track, int country) {
        return country == 0 ? toGeoPoint(track.earthLatitude, track.earthLongitude) : toGeoPoint(track.marsLatitude, track.marsLongitude);
    }

    /** The box around the tracks' map (mars) positions: {top latitude, left longitude, bottom latitude, right longitude}. */
    public static double[] getBounds(List<Track> tracks) {
        double top = -90, bottom = 90, left = 180, right = -180;
        for (Track track : tracks) {
            top = Math.max(top, track.marsLatitude);
            bottom = Math.min(bottom, track.marsLatitude);
            left = Math.min(left, track.marsLongitude);
            right = Math.max(right, track.marsLongitude);
        }
        return new double[]{top, left, bottom, right};
    }

    /**
     * A pin for each of the trip's notes (tracks of type 1) at its map position, carrying the
     * note's photo, text and id; the last one is the end pin when the trip has ended. A given
     * icon replaces the pins.
     */
    public static ArrayList<OverlayMarkLocation> createMarkers(List<Track> tracks, boolean ended, Resources resources, Bitmap icon) {
        ArrayList<OverlayMarkLocation> markers = new ArrayList<OverlayMarkLocation>();
        Bitmap pin = icon != null ? icon : BitmapFactory.decodeResource(resources, R.drawable.map_pin);
        List<Track> notes = new ArrayList<Track>();
        for (Track track : tracks) {
            if (track.type == 1) {
                notes.add(track);
            }
        }
        for (int i = 0; i < notes.size(); i++) {
            Track track = notes.get(i);
            boolean last = ended && icon == null && i == notes.size() - 1;
            OverlayMarkLocation marker = new OverlayMarkLocation(last ? BitmapFactory.decodeResource(resources, R.drawable.map_endpoint) : pin);
            marker.setCoordinates(track.marsLatitude, track.marsLongitude, track.earthLatitude, track.earthLongitude);
            marker.setInfo(track.photo, track.notes, track.id);
            markers.add(marker);
        }
        return markers;
    }

    public static List<OverlayMarkLocation> createMarkOverlays(List<Track> tracks, boolean ended, Resources resources, Bitmap icon) {
        return createMarkers(tracks, ended, resources, icon);
    }
}
