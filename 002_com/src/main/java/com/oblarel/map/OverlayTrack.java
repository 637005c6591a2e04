/*
 * Draws a list of Track points as one connected line on a MapView and lets callers step through a
 * subset of those tracks. On a full redraw, draw keeps only segments that overlap the visible
 * area. It merges short steps until their summed distance reaches a zoom-based minimum, and
 * records the line endpoints in drawnSegmentIndexes. While the map center and spans stay the same,
 * later draws just reconnect those recorded indexes. setTracks fills locationIndexes with the
 * positions of tracks that have notes or a photo, plus the last track. getTrackAt,
 * findNextLocation, findPreviousLocation, indexOfLocation and getShowTracks all reach tracks
 * through that list, so they read positions built from the list passed to setTracks.
 */
package com.oblarel.map;

import android.text.TextUtils;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.oblarel.bean.Track;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class OverlayTrack extends Overlay {
    private List<Track> tracks;
    /**
     * 2000 works as a marker here: the connector from a start point to the first track is drawn
     * only when none of the four start fields holds it.
     */
    private double startLatitude = 2000;
    private double startLongitude = 2000;
    private double startGpsLatitude = 2000;
    private double startGpsLongitude = 2000;
    private Paint linePaint;
    /**
     * Half-spans and center from the last full recompute; draw compares them to decide whether
     * drawnSegmentIndexes can be reused, and a null lastMapCenter forces a recompute.
     */
    private int lastLatitudeSpan;
    private int lastLongitudeSpan;
    private GeoPoint lastMapCenter;
    // 记录被画出轨迹的index
    private List<Integer> drawnSegmentIndexes = new ArrayList<Integer>();
    /**
     * Positions into tracks of entries carrying notes or a photo, plus the final track; the
     * location methods take and return positions in this list, not in tracks.
     */
    private List<Integer> locationIndexes = new ArrayList<Integer>();


    /**
     * Sets up the single 4-pixel anti-aliased paint that every drawLine call in this overlay uses.
     */
    public OverlayTrack() {
        super();
        linePaint = new Paint();
        linePaint.setColor(Color.argb(255, 74, 189, 204));
        linePaint.setStrokeWidth(4);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeMiter(3);
    }

    /**
     * Pixel positions come from projection.toPixels on every call, so even the cached branch
     * re-projects its points after a pan or zoom is applied.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        long startTime = System.currentTimeMillis();
        int gpsCount = 0;
        Projection projection = mapView.getProjection();

        // country picks the coordinate pair: 0 (satellite) uses latitude/longitude, 1 uses
        // marsLatitude/marsLongitude.
        int country = mapView.isSatellite() ? 0 : 1;
        // Nothing is drawn for a null or empty list, so the code below can always read
        // tracks.get(0).
        if (tracks != null && tracks.size() - 1 >= 0) {
            if (startLatitude != 2000 && startLongitude != 2000 && startGpsLatitude != 2000 && startGpsLongitude != 2000) {
                Track start = tracks.get(0);
                // With country 1 the connector starts at the startGps pair, otherwise at the start
                // pair; either way it ends at the first track.
                Point p1 = projection.toPixels(country == 1 ? LocationUtility.toGeoPoint(startGpsLatitude, startGpsLongitude) : LocationUtility.toGeoPoint(startLatitude, startLongitude), null);
                Point p2 = projection.toPixels(LocationUtility.trackToGeoPoint(start, country), null);
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
            }

            GeoPoint centerGeoPoint = mapView.getMapCenter();
            // Half of each span in microdegrees, so the visible box is the center plus or minus
            // these values.
            int latitudeSpan = (mapView.getLatitudeSpan() / 2);
            int longitudeSpan = (mapView.getLongitudeSpan() / 2);

            // 如果地图位置没有发生变化，只需重绘上次被绘制的线段即可
            if (lastMapCenter != null
                    && latitudeSpan == lastLatitudeSpan
                    && longitudeSpan == lastLongitudeSpan
                    && (centerGeoPoint.getLatitudeE6() == lastMapCenter
                    .getLatitudeE6())
                    && centerGeoPoint.getLongitudeE6() == lastMapCenter
                    .getLongitudeE6()) {
                // Reconnects consecutive recorded indexes: with [0, 4, 9] this draws 0 to 4 and 4
                // to 9, the same lines the last recompute drew.
                int size = drawnSegmentIndexes.size() - 1;
                for (int i = 0; i < size; i++) {
                    Track track1 = tracks.get(drawnSegmentIndexes.get(i));
                    Track track2 = tracks.get(drawnSegmentIndexes.get(i + 1));
                    Point p1 = projection.toPixels(LocationUtility.trackToGeoPoint(track1, country), null);
                    Point p2 = projection.toPixels(LocationUtility.trackToGeoPoint(track2, country), null);
                    canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
                }
            } else {
                // Storing the new view makes the next draw with the same center and spans take the
                // cached branch above.
                drawnSegmentIndexes.clear();
                lastLatitudeSpan = latitudeSpan;
                lastLongitudeSpan = longitudeSpan;
                lastMapCenter = centerGeoPoint;

                // 计算出当前缩放级别下，像素划分的最小精度
                double precision = LocationUtility.getMinDistanceForZoom(mapView.getZoomLevel());
                // accuracy sums the distances walked since lastStart, the track the next line will
                // start from.
                long accuracy = 0;
                int lastStart = 0;
                int cnt = tracks.size() - 1;
                if (cnt >= 0) {
                    // Index 0 is recorded first so the cached chain begins at the first track.
                    drawnSegmentIndexes.add(0);
                }
                for (int index = 0; index < cnt; index++) {
                    Track track1 = tracks.get(index);
                    Track track2 = tracks.get(index + 1);
                    int lat1, lng1, lat2, lng2;
                    if (country == 0) {
                        // Scaling by 1E6 and truncating to int puts track coordinates in the same
                        // microdegree units as the map center and spans.
                        lat1 = (int) (track1.earthLatitude * 1E6);
                        lng1 = (int) (track1.earthLongitude * 1E6);
                        lat2 = (int) (track2.earthLatitude * 1E6);
                        lng2 = (int) (track2.earthLongitude * 1E6);
                    } else {
                        lat1 = (int) (track1.marsLatitude * 1E6);
                        lng1 = (int) (track1.marsLongitude * 1E6);
                        lat2 = (int) (track2.marsLatitude * 1E6);
                        lng2 = (int) (track2.marsLongitude * 1E6);
                    }

                    int maxLatitude = centerGeoPoint.getLatitudeE6()
                            + latitudeSpan;
                    int maxLongitude = centerGeoPoint.getLongitudeE6()
                            + longitudeSpan;
                    int minLatitude = centerGeoPoint.getLatitudeE6()
                            - latitudeSpan;
                    int minLongitude = centerGeoPoint.getLongitudeE6()
                            - longitudeSpan;
                    int latitude1, latitude2, longitude1, longitude2;
                    // Ordering each pair lets the overlap test compare the segment's low and high
                    // ends against the box bounds.
                    if (lat1 > lat2) {
                        latitude1 = lat2;
                        latitude2 = lat1;
                    } else {
                        latitude1 = lat1;
                        latitude2 = lat2;
                    }
                    if (lng1 > lng2) {
                        longitude1 = lng2;
                        longitude2 = lng1;
                    } else {
                        longitude1 = lng1;
                        longitude2 = lng2;
                    }
                    // 纬度或经度范围与可见区域重叠时才处理该线段
                    if ((minLatitude <= latitude2 && maxLatitude >= latitude1)
                            || (minLongitude <= longitude2
                            && maxLongitude >= longitude1)) {

                        // The final segment is drawn from lastStart whenever it is visible,
                        // whatever accuracy holds.
                        if (index == cnt - 1) {
                            // The last visible segment closes the line from lastStart, so trailing
                            // steps still below precision are joined to the final track.
                            Point p1 = projection.toPixels(LocationUtility.trackToGeoPoint(
                                    tracks.get(lastStart), country), null);
                            Point p2 = projection.toPixels(LocationUtility.trackToGeoPoint(
                                    track2, country), null);
                            drawnSegmentIndexes.add(index + 1);
                            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
                            break;
                        }
                    } else {
                        // An off-screen segment adds no distance and does not move lastStart, so
                        // the next drawn line starts at the last kept track and spans the skipped
                        // ones.
                        continue;
                    }
                    // Distance always uses marsLatitude and marsLongitude, whichever pair country
                    // picks for drawing.
                    accuracy += LocationUtility.getDistance(track1.marsLatitude, track1.marsLongitude,
                            track2.marsLatitude, track2.marsLongitude);
                    // Short steps are merged: with precision 50 and steps of 20, 20 and 20, the
                    // first two continue at 20 and 40, and the third reaches 60, so one line runs
                    // from lastStart to that track.
                    if (accuracy < precision) {
                        continue;
                    }

                    Track lastStartTrack = tracks.get(lastStart);
                    Point p1 = projection.toPixels(LocationUtility.trackToGeoPoint(lastStartTrack,
                            country), null);
                    Point p2 = projection.toPixels(LocationUtility.trackToGeoPoint(track2,
                            country), null);

                    if (drawnSegmentIndexes.size() == 0) {
                        drawnSegmentIndexes.add(lastStart);
                    }
                    // The end of this line becomes the start of the next one and is recorded so
                    // the cached branch redraws the same chain.
                    lastStart = index + 1;

                    canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
                    drawnSegmentIndexes.add(lastStart);
                    // accuracy restarts at zero for the next merged run; gpsCount counts merged
                    // lines only for the log below.
                    accuracy = 0;
                    gpsCount++;
                }
                Logger.e("draw path is end, cost is " + (System.currentTimeMillis() - startTime) + ", gps cost is " + gpsCount);
            }
        }
    }

    /**
     * Replaces the list and clears lastMapCenter so the next draw recomputes the drawn indexes;
     * locationIndexes is left unchanged.
     */
    public void updataLocations(List<Track> tracks) {
        this.tracks = tracks;
        lastMapCenter = null;
    }

    /**
     * locationIndexes is appended to only when isFromDb is true and trackList is non-null. 
     */
    public void setTracks(List<Track> trackList, boolean isFromDb) {
        // Clearing lastMapCenter forces a full recompute on the next draw; new positions are
        // appended after whatever locationIndexes already holds.
        this.tracks = trackList;
        lastMapCenter = null;
        if (isFromDb && trackList != null) {
            int size = trackList.size();
            for (int i = 0; i < size; i++) {
                Track t = trackList.get(i);
                // tracks with content, plus the last one
                if (!TextUtils.isEmpty(t.notes) || !TextUtils.isEmpty(t.photo) || i == size - 1) {
                    locationIndexes.add(i);
                }
            }
        }
    }

    /**
     * Maps a position in locationIndexes to its Track; a negative position reads as 0 and a
     * position past the end gives null.
     */
    public Track getTrackAt(int location) {
        if (location < 0) {
            location = 0;
        }
        Track track = null;
        if (locationIndexes != null && locationIndexes.size() > location) {
            int trackLocation = locationIndexes.get(location);
            Logger.e("location = " + location);
            Logger.e("trackLocation = " + trackLocation);
            track = tracks.get(trackLocation);
        }
        return track;
    }

    /**
     * Number of entries in locationIndexes, or -1 only if that list is null.
     */
    public int getLocationCount() {
        if (locationIndexes != null) {
            return locationIndexes.size();
        }
        return -1;
    }

    /**
     * Searches forward for the next entry with a photo or notes; if none is found the loop reaches
     * size and the result is clamped to size - 1. With three entries where only the third has
     * content, starting at 0 gives 2.
     */
    public int findNextLocation(int location) {
        int nextLocation = location + 1;
        int size = locationIndexes.size();
        // falls through to the last location when no later one has content
        for (; nextLocation < size; nextLocation++) {
            int trackLocation = locationIndexes.get(nextLocation);
            Track track = tracks.get(trackLocation);
            if (TextUtils.isEmpty(track.photo) && TextUtils.isEmpty(track.notes)) {
                continue;
            }
            break;
        }
        if (nextLocation >= size) {
            nextLocation = size - 1;
        }
        return nextLocation;
    }

    /**
     * Searches backward for an entry with a photo or notes, never returning below 0: from location
     * 0 the search checks entry 0 itself, and when nothing qualifies the loop ends at -1 and the
     * result becomes 0.
     */
    public int findPreviousLocation(int location) {
        int previousLocation = location - 1;
        int size = locationIndexes.size();
        if (previousLocation < 0) {
            previousLocation = 0;
        }
        // falls through to the first location when no earlier one has content
        for (; previousLocation >= 0; previousLocation--) {
            int trackLocation = locationIndexes.get(previousLocation);
            Track track = tracks.get(trackLocation);
            if (TextUtils.isEmpty(track.photo) && TextUtils.isEmpty(track.notes)) {
                continue;
            }
            break;
        }
        if (previousLocation >= size) {
            previousLocation = size - 1;
        }
        if (previousLocation < 1) {
            previousLocation = 0;
        }
        return previousLocation;
    }

    /**
     * Linear search for the first position in locationIndexes whose track has the given id, or -1
     * if none does.
     */
    public int indexOfLocation(int id) {
        int index = -1;
        int size = locationIndexes.size();
        for (int i = 0; i < size; i++) {
            int trackLocation = locationIndexes.get(i);
            int locationId = tracks.get(trackLocation).id;
            if (locationId == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the tracks after entry location up to and including entry location + 1: if those
     * entries hold 3 and 7, it returns tracks 4 to 7. location + 1 must be a valid position in
     * locationIndexes.
     */
    public List<Track> getShowTracks(int location) {
        Logger.e("showTracks.size = " + locationIndexes.size() + "; location  = " + location);
        int startLocation = locationIndexes.get(location);
        int endLocation = locationIndexes.get(location + 1);
        List<Track> showTracks = new ArrayList<Track>();
        for (int i = startLocation + 1; i < endLocation + 1; i++) {
            Track track = tracks.get(i);
            showTracks.add(track);
        }
        return showTracks;
    }

}
