/*
 * Converts positions between GPS and the map's shifted ("mars") frame and wraps related map
 * helpers. correctCoordinates, correctLocation and reverseCorrectCoordinates look up a shift for
 * the position's tenth-degree cell in MarsDatabase. They project the point to zoom-18 Mercator
 * pixels, add or subtract the shift, project back, and return {longitude, latitude}. Other members
 * build GeoPoint and LatLng values, carry positions in Intent extras, geocode a place, and build
 * pins from tracks. Distance, zoom and bounds work goes to LocationUtility.
 */
package com.oblarel.utility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.database.MarsDatabase;
import com.oblarel.map.AMapOverlayMarkLocation;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationUtility {
    /**
     * Puts the degrees as double extras "Latitude" and "Longitude". A null location gives an
     * intent without them, which degrees reads back as 0.
     */
    public static final Intent latLngToIntent(LatLng location) {
        Intent intent = new Intent();
        if (location != null) {
            intent.putExtra("Latitude", location.latitude);
            intent.putExtra("Longitude", location.longitude);
        }
        return intent;
    }

    /**
     * Returns the shifted {longitude, latitude} and replaces the location's extras with a
     * "location_position" flag that tells whether a shift was found. Without a shift, or on any
     * exception, the GPS values come back unchanged.
     */
    public static double[] correctLocation(Location location, Context context) {
        double[] lonLat = new double[2];
        lonLat[0] = location.getLongitude();
        lonLat[1] = location.getLatitude();
        try {
            // The key packs the cell rounded to tenths of a degree: lat 39.9 and lng 116.4 give
            // 399 * 10000 + 1164 = 3991164. Adding 0.5 before the int cast rounds half up only for
            // positive values; negative ones truncate toward zero.
            int gpsShift = (int) (location.getLatitude() * 10 + 0.5) * 10000 + (int) (location.getLongitude() * 10 + 0.5);
            int offset = MarsDatabase.getInstance(context).getValue(gpsShift);
            Bundle mExtras = new Bundle();
            // -1 is handled as no shift for this cell.
            if (offset == -1) {
                mExtras.putBoolean("location_position", false);
            } else {
                // The offset packs two shifts, each stored plus 2000: offset 20052010 gives dlat
                // 2005 - 2000 = 5 and dlng 2010 - 2000 = 10 pixels at zoom 18.
                int dlng = offset % 10000 - 2000;
                int dlat = offset / 10000 - 2000;
                // The shifts are added in zoom-18 pixel space, and the result is then projected
                // back to degrees.
                double tileY = AMapLocationUtility.latToTileY(location.getLatitude(), 18);
                double tileX = AMapLocationUtility.lngToTileX(location.getLongitude(), 18);
                double correctedTileY = tileY + dlat;
                double correctedTileX = tileX + dlng;
                lonLat[1] = AMapLocationUtility.tileYToLat(correctedTileY, 18);
                lonLat[0] = AMapLocationUtility.tileXToLng(correctedTileX, 18);
                mExtras.putBoolean("location_position", true);
            }
            location.setExtras(mExtras);
        } catch (Exception ex) {
            // ignore
        }
        return lonLat;
    }

    /**
     * Applies the same lookup and shift as correctLocation to plain coordinates, without touching
     * any Location. A missing cell returns the input, and exceptions are logged.
     */
    public static double[] correctCoordinates(double lng, double lat, Context context) {
        double[] lonLat = new double[2];
        lonLat[0] = lng;
        lonLat[1] = lat;
        try {
            int gpsShift = (int) (lat * 10 + 0.5) * 10000 + (int) (lng * 10 + 0.5);
            int offset = MarsDatabase.getInstance(context).getValue(gpsShift);
            if (offset == -1) {
                return lonLat;
            }
            int dlng = offset % 10000 - 2000;
            int dlat = offset / 10000 - 2000;
            double tileY = AMapLocationUtility.latToTileY(lat, 18);
            double tileX = AMapLocationUtility.lngToTileX(lng, 18);
            double correctedTileY = tileY + dlat;
            double correctedTileX = tileX + dlng;
            lonLat[1] = AMapLocationUtility.tileYToLat(correctedTileY, 18);
            lonLat[0] = AMapLocationUtility.tileXToLng(correctedTileX, 18);
        } catch (Exception ex) {
            Logger.e(ex);
        }
        return lonLat;
    }

    /**
     * Undoes the shift by subtracting it. The cell is looked up from the point passed in, which is
     * the already shifted one.
     */
    public static double[] reverseCorrectCoordinates(double lng, double lat, Context context) {
        int gpsShift = (int) (lat * 10 + 0.5) * 10000 + (int) (lng * 10 + 0.5);
        double[] lonLat = new double[2];
        lonLat[0] = lng;
        lonLat[1] = lat;
        try {
            int offset = MarsDatabase.getInstance(context).getValue(gpsShift);
            if (offset == -1) {
                return lonLat;
            }
            int dlng = offset % 10000 - 2000;
            int dlat = offset / 10000 - 2000;
            double tileY = AMapLocationUtility.latToTileY(lat, 18);
            double tileX = AMapLocationUtility.lngToTileX(lng, 18);
            double correctedTileY = tileY - dlat;
            double correctedTileX = tileX - dlng;
            lonLat[1] = AMapLocationUtility.tileYToLat(correctedTileY, 18);
            lonLat[0] = AMapLocationUtility.tileXToLng(correctedTileX, 18);
        } catch (Exception ex) {
            // ignore
        }
        return lonLat;
    }

    /**
     * Gives Mercator y in pixels of a world 256 * 2^zoom high. ln((1 + sin) / (1 - sin)) is twice
     * the Mercator ordinate, so the equator maps to 128 << zoom, the middle row, and y grows
     * southward.
     */
    private static double latToTileY(double lat, int zoomLevel) {
        double pi = 3.1415926535897932384626;
        double sin = Math.sin(lat * pi / 180);
        double ret = Math.log((sin + 1) / (1 - sin));
        return (128 << zoomLevel) * (1 - ret / (2 * pi));
    }

    /**
     * x grows linearly from 0 at -180 degrees. 2 << (zoom - 1) equals 2^zoom for zoom 1 or more,
     * so longitude 0 at zoom 18 gives 256 * 180 * 262144 / 360 = 33554432.
     */
    private static double lngToTileX(double lng, int zoomLevel) {
        return (256 * (lng + 180)) * (2 << (zoomLevel - 1)) / 360;
    }

    /**
     * Inverse of lngToTileX: 33554432 at zoom 18 gives back longitude 0.
     */
    private static double tileXToLng(double tileX, int zoomLevel) {
        return (tileX * 360) / (256 * (2 << (zoomLevel - 1))) - 180;
    }

    /**
     * Inverse of latToTileY: it turns the pixel row back into the Mercator ordinate, then computes
     * latitude = asin(tanh(ordinate)), with tanh written out using exp.
     */
    private static double tileYToLat(double tileY, int zoomLevel) {
        double pi = 3.1415926535897932384626;
        double ret = (1 - tileY / (128 * (2 << (zoomLevel - 1)))) * pi;
        ret = (Math.exp(2 * ret) - 1) / (Math.exp(2 * ret) + 1);
        ret = Math.asin(ret);
        return ret * 180 / pi;
    }

    /** The same as correctCoordinates: {longitude, latitude} shifted for the map. */
    public static double[] convertCoordinates(double lng, double lat, Context context) {
        return correctCoordinates(lng, lat, context);
    }

    /** A GPS position as the map shows it (see convertToGps). */
    public static LatLng convertLatLng(LatLng rawLocation) {
        return convertToGps(rawLocation);
    }

    public static Intent createLocationIntent(LatLng location) {
        return latLngToIntent(location);
    }

    public static LatLng toMapLatLng(double lat, double lng) {
        return new LatLng(lat, lng);
    }

    /** Meters as "350m", or "1.2km" from 1000 m on. */
    public static String formatDistance(double meters) {
        if (meters < 1000) {
            return (int) Math.round(meters) + "m";
        }
        return String.format(java.util.Locale.US, "%.1fkm", meters / 1000);
    }

    public static double[] convertLocation(Location location, Context context) {
        return correctLocation(location, context);
    }

    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return LocationUtility.getDistance(lat1, lng1, lat2, lng2);
    }

    public static String getTimeZoneId(double lng, double lat, Context context) {
        return LocationUtility.getTimeZone(lng, lat, context);
    }

    /** A point of the old AMap screens. */
    public static GeoPoint toGeoPoint(double lat, double lng) {
        // The int cast truncates, so latitude 39.9123456 becomes 39912345 microdegrees.
        return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
    }

    /** Middle of the box given by two latitudes and two longitudes. */
    public static GeoPoint getCenterPoint(double lat1, double lat2, double lng1, double lng2) {
        return toGeoPoint((lat1 + lat2) / 2, (lng1 + lng2) / 2);
    }

    public static GeoPoint getCenter(double lat1, double lat2, double lng1, double lng2) {
        return getCenterPoint(lat1, lat2, lng1, lng2);
    }

    public static GeoPoint getRectangleCenter(double lat1, double lat2, double lng1, double lng2) {
        return getCenterPoint(lat1, lat2, lng1, lng2);
    }

    /** See LocationUtility.calculateZoomLevel: the four {longitude, latitude} points fit height x width. */
    public static int calculateZoomLevel(double[] p1, double[] p2, double[] p3, double[] p4, int height, int width) {
        return LocationUtility.calculateZoomLevel(p1, p2, p3, p4, height, width);
    }

    public static int getZoomLevel(double[] p1, double[] p2, double[] p3, double[] p4, int height, int width) {
        return LocationUtility.calculateZoomLevel(p1, p2, p3, p4, height, width);
    }

    /** The current level when the box (lat, lng, lat, lng) fits the map view, else the level that fits. */
    public static int adjustZoomLevel(double lat1, double lng1, double lat2, double lng2, int zoomLevel, MapView mapView) {
        return LocationUtility.fitZoomLevel(lat1, lng1, lat2, lng2, zoomLevel, mapView);
    }

    public static double getDistanceThreshold(int zoomLevel) {
        return LocationUtility.getMinDistanceForZoom(zoomLevel);
    }

    /**
     * The point with its map (mars) coordinates and the country, province and city the geocoder
     * names for it (empty when it finds none).
     */
    public static com.oblarel.bean.Location getLocation(double lng, double lat, Context context) {
        com.oblarel.bean.Location location = new com.oblarel.bean.Location();
        location.longitude = lng;
        location.latitude = lat;
        double[] mars = correctCoordinates(lng, lat, context);
        location.marsLongitude = mars[0];
        location.marsLatitude = mars[1];
        location.country = "";
        location.province = "";
        location.city = "";
        // Without a platform geocoder the three names stay empty strings. getFromLocation runs
        // synchronously on the calling thread, and any failure is logged while the names stay
        // empty.
        if (android.location.Geocoder.isPresent()) {
            try {
                java.util.List<android.location.Address> addresses =
                        new android.location.Geocoder(context).getFromLocation(lat, lng, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    android.location.Address address = addresses.get(0);
                    location.country = address.getCountryName() == null ? "" : address.getCountryName();
                    location.province = address.getAdminArea() == null ? "" : address.getAdminArea();
                    location.city = address.getLocality() == null ? "" : address.getLocality();
                }
            } catch (Exception e) {
                Logger.e("AMapLocationUtility", e);
            }
        }
        return location;
    }

    /**
     * Takes latitude first and swaps it into getLocation's longitude-first order; reverseGeocode
     * does the same.
     */
    public static com.oblarel.bean.Location getAddress(double lat, double lng, Context context) {
        return getLocation(lng, lat, context);
    }

    public static com.oblarel.bean.Location reverseGeocode(double lat, double lng, Context context) {
        return getLocation(lng, lat, context);
    }

    /** The track's point: its GPS position for type 0, its map position otherwise. */
    public static GeoPoint trackToGeoPoint(Track track, int type) {
        return type == 0 ? toGeoPoint(track.earthLatitude, track.earthLongitude) : toGeoPoint(track.marsLatitude, track.marsLongitude);
    }

    public static GeoPoint getGeoPoint(Track track, int type) {
        return trackToGeoPoint(track, type);
    }

    public static double[] getBounds(List<Track> tracks) {
        return LocationUtility.getBounds(tracks);
    }

    /** The pins of LocationUtility.createMarkers for the old AMap screens. */
    public static ArrayList<AMapOverlayMarkLocation> getMarkOverlays(List<Track> tracks, boolean ended, Resources resources, Bitmap icon) {
        // Only tracks of type 1 get pins. The last one uses the endpoint image only when ended is
        // true and no custom icon is given, so three such tracks with ended true and a null icon
        // give two map_pin markers and one map_endpoint.
        ArrayList<AMapOverlayMarkLocation> markers = new ArrayList<AMapOverlayMarkLocation>();
        // The default pin is decoded once and shared by all markers.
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
            AMapOverlayMarkLocation marker = new AMapOverlayMarkLocation(last ? BitmapFactory.decodeResource(resources, R.drawable.map_endpoint) : pin);
            // Each marker receives the map coordinates first, then the GPS ones, plus the photo,
            // notes and id for its info.
            marker.setCoordinates(track.marsLatitude, track.marsLongitude, track.earthLatitude, track.earthLongitude);
            marker.setInfo(track.photo, track.notes, track.id);
            markers.add(marker);
        }
        return markers;
    }

    public static ArrayList<AMapOverlayMarkLocation> createMarkers(List<Track> tracks, boolean ended, Resources resources, Bitmap icon) {
        return getMarkOverlays(tracks, ended, resources, icon);
    }

    public static List<AMapOverlayMarkLocation> createMarkOverlays(List<Track> tracks, boolean ended, Resources resources, Bitmap icon) {
        return getMarkOverlays(tracks, ended, resources, icon);
    }

    // 以GPS为源坐标系进行转换
    public static LatLng convertToGps(double lat, double lng) {
        // CoordinateConverter with source GPS returns the position in the map's frame; the AMap
        // library does this, not the MarsDatabase table.
        return new CoordinateConverter().coord(new LatLng(lat, lng)).from(CoordinateConverter.CoordType.GPS).convert();
    }

    public static LatLng convertToGps(LatLng rawLocation) {
        return new CoordinateConverter().coord(rawLocation).from(CoordinateConverter.CoordType.GPS).convert();
    }

    /** A location intent of the old AMap screens: "Latitude" and "Longitude" in microdegrees. */
    public static Intent createIntent(GeoPoint point) {
        Intent intent = new Intent();
        if (point != null) {
            intent.putExtra("Latitude", point.getLatitudeE6());
            intent.putExtra("Longitude", point.getLongitudeE6());
        }
        return intent;
    }

    /**
     * A "Latitude" or "Longitude" extra in degrees: the old map screens send microdegrees (int),
     * the maps2d screens degrees (double); 0 without one.
     */
    public static double degrees(Intent intent, String key) {
        // An intent without extras, or a value of another type, yields 0; an int 39912345 becomes
        // 39.912345.
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        return value instanceof Integer ? (Integer) value / 1E6 : value instanceof Double ? (Double) value : 0D;
    }

    /** The map (mars) point of a GPS point. */
    public static GeoPoint toMars(GeoPoint point, Context context) {
        // The GeoPoint's microdegrees become degrees, and the {longitude, latitude} result is
        // swapped back into toGeoPoint's latitude-first order.
        double[] mars = correctCoordinates(point.getLongitudeE6() / 1E6, point.getLatitudeE6() / 1E6, context);
        return toGeoPoint(mars[1], mars[0]);
    }
}
