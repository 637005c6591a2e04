/*
 * Draws a travel track as a polyline on an AMap map and keeps a separate index of key points to
 * step through. draw walks every track only when the viewport has changed since the last walk.
 * During the walk it skips segments outside the view and merges consecutive points until their
 * summed distance reaches a threshold set by the zoom level, and it caches the indexes it joined.
 * When the viewport is unchanged, draw only redraws lines between those cached indexes. Key points
 * are collected once per loadTracks call, and the navigation methods work with positions in that
 * key list rather than with raw track indexes.
 */
package com.oblarel.map;

import android.text.TextUtils;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.Projection;
import com.oblarel.bean.Track;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class AMapOverlayTrack extends Overlay {
    /**
     * A separate start point joined to the first track. The B pair is read when the map is not in
     * satellite mode, the A pair otherwise, and no connecting line is drawn while any of the four
     * is 2000.
     */
    private double latitudeA = 2000;
    private double longitudeA = 2000;
    private double latitudeB = 2000;
    private double longitudeB = 2000;
    private Paint paint;
    private List<Track> tracks;
    /**
     * Track indexes joined by the last full walk, in drawing order; a redraw with an unchanged
     * viewport draws only these.
     */
    private List<Integer> visibleIndexes;
    /**
     * Positions in tracks of the key points; navigation callers pass positions in this list, not
     * track indexes.
     */
    private List<Integer> keyIndexes;
    private int lastLatSpan;
    private int lastLonSpan;
    /**
     * Together with lastLatSpan and lastLonSpan, this is the viewport of the last full walk; null
     * forces a new walk.
     */
    private GeoPoint lastCenter;
    
    public AMapOverlayTrack() {
        paint = new Paint();
        paint.setColor(Color.argb(255, 74, 189, 204));
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        paint.setStrokeMiter(3);
        visibleIndexes = new ArrayList<Integer>();
        keyIndexes = new ArrayList<Integer>();
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        long time = System.currentTimeMillis();
        // isGoogle is true when the map is not in satellite mode, and that selects type 1, the
        // mars coordinates.
        boolean isGoogle = !mapView.isSatellite();
        int gpsCount = 0;
        
        Projection projection = mapView.getProjection();
        
        // type 1 reads marsLatitude/marsLongitude and type 0 reads earthLatitude/earthLongitude.
        int type = (isGoogle == true)?1:0;
        
        // Nothing is drawn for a null or empty list, and the cache is left as it was.
        if(tracks == null || tracks.size()-1<0) {
            return;
        }
        
        // The connecting line runs from the A or B point to track 0 in the same coordinate system.
        if((latitudeA != 2000) && (longitudeA != 2000) && (latitudeB != 2000) &&
                (longitudeB != 2000)) {
            Track track = tracks.get(0);
            Point pointFirst = null, pointSecond = null;
            if(type == 1) {
                pointFirst = projection.toPixels(AMapLocationUtility.toGeoPoint(latitudeB,
                        longitudeB),null);
            }else {
                pointFirst = projection.toPixels(AMapLocationUtility.toGeoPoint(latitudeA,
                        longitudeA),null);
            }
            
            pointSecond = projection.toPixels(AMapLocationUtility.trackToGeoPoint(track, type),null);
            canvas.drawLine(pointFirst.x, pointFirst.y, pointSecond.x,
                    pointSecond.y, paint);
        }
        
        GeoPoint center = mapView.getMapCenter();
        int lat_mon = mapView.getLatitudeSpan()/2;
        int lat_lon = mapView.getLongitudeSpan()/2;
        
        // Any change in either half span or in the centre, or a null centre, clears the cache and
        // leads on to a full walk. An unchanged view takes the else branch.
        if(lat_mon != lastLatSpan || lat_lon != lastLonSpan
                || lastCenter == null || center == null
                || center.getLatitudeE6() != lastCenter.getLatitudeE6()
                || center.getLongitudeE6() != lastCenter.getLongitudeE6()) {
            visibleIndexes.clear();
            lastLatSpan = lat_mon;
            lastLonSpan = lat_lon;
            lastCenter = center;
        } else {
            // Consecutive cached indexes are joined pairwise, so one cached index draws no line.
            int size = visibleIndexes.size() - 1;
            for(int i = 0; i < size; i++) {
                Track trackFirst = tracks.get(visibleIndexes.get(i));
                Track trackSecond = tracks.get(visibleIndexes.get(i + 1));
                Point pointFirst = projection.toPixels(AMapLocationUtility.trackToGeoPoint(
                        trackFirst, type), null);
                Point pointSecond = projection.toPixels(AMapLocationUtility.trackToGeoPoint(
                        trackSecond, type), null);
                canvas.drawLine(pointFirst.x, pointFirst.y, pointSecond.x,
                        pointSecond.y, paint);
            }
            return;
        }
        
        long meters = 0;
        // Points whose summed distance stays under this many metres are merged into a single line.
        double threshold = AMapLocationUtility.getDistanceThreshold(mapView.getZoomLevel());
        int lastIndex = 0;
        int end = tracks.size() - 1;
        
        // The earlier empty check makes end at least 0 here, so index 0 always starts the cache.
        if(end >= 0) {
            visibleIndexes.add(0);
        } else {
            return;
        }
        
        for(int i = 0; i < end; i++) {
            Track trackFirst = tracks.get(i);
            Track trackSecond = tracks.get(i + 1);
            int latitudeFirst = 0, latitudeSecond = 0, longitudeFirst = 0, longitudeSecond = 0;
            
            if(type == 0) {
                latitudeFirst = (int)(trackFirst.earthLatitude * 1E6);
                longitudeFirst = (int)(trackFirst.earthLongitude * 1E6);
                latitudeSecond = (int)(trackSecond.earthLatitude * 1E6);
                longitudeSecond = (int)(trackSecond.earthLongitude * 1E6);
            } else {
                latitudeFirst = (int)(trackFirst.marsLatitude * 1E6);
                longitudeFirst = (int)(trackFirst.marsLongitude * 1E6);
                latitudeSecond = (int)(trackSecond.marsLatitude * 1E6);
                longitudeSecond = (int)(trackSecond.marsLongitude * 1E6);
            }
            
            int maxLat = center.getLatitudeE6() + lat_mon;
            int minLat = center.getLatitudeE6() - lat_mon;
            int maxLon = center.getLongitudeE6() + lat_lon;
            int minLon = center.getLongitudeE6() - lat_lon;
            // Ordering each pair gives the segment's bounding box, which the test below compares
            // with the view box.
            if(latitudeFirst > latitudeSecond) {
                int temp = latitudeFirst;
                latitudeFirst = latitudeSecond;
                latitudeSecond = temp;
            }
            if(longitudeFirst > longitudeSecond) {
                int temp = longitudeFirst;
                longitudeFirst = longitudeSecond;
                longitudeSecond = temp;
            }
            // skip a segment only when it lies outside the view in both latitude and longitude
            if((minLat>latitudeSecond||maxLat<latitudeFirst)
                    && (minLon>longitudeSecond||maxLon<longitudeFirst)) {
                // A skipped segment adds nothing to meters and leaves lastIndex in place, so the
                // next line drawn can span the skipped stretch.
                continue;
            }
            
            // The final segment is drawn from lastIndex to the last track, and it ends the loop.
            if(i == end - 1) {
                // The final segment is drawn without the distance test. If the view test skips it,
                // the track ends at the last threshold point.
                Point pointFirst = projection.toPixels(AMapLocationUtility.trackToGeoPoint(
                        tracks.get(lastIndex), type), null);
                Point pointSecond = projection.toPixels(AMapLocationUtility.trackToGeoPoint(
                        trackSecond, type), null);
                visibleIndexes.add(i + 1);
                canvas.drawLine(pointFirst.x, pointFirst.y, pointSecond.x,
                        pointSecond.y, paint);
                break;
            }
            
            // Distance always uses mars coordinates, whichever pair is drawn.
            meters += AMapLocationUtility.getDistance(trackFirst.marsLatitude,
                    trackFirst.marsLongitude, trackSecond.marsLatitude,
                    trackSecond.marsLongitude);
            
            // Example: with threshold 500 and segments of 200, 200 and 150 metres, the first two
            // continue, and the third draws one line from lastIndex to i + 1, then resets the sum.
            if(meters < threshold) {
                continue;
            }
            
            Track trackView = tracks.get(lastIndex);
            Point pointFirst = projection.toPixels(AMapLocationUtility.trackToGeoPoint(
                    trackView, type), null);
            Point pointSecond = projection.toPixels(AMapLocationUtility.trackToGeoPoint(
                    trackSecond, type), null);
            if(visibleIndexes.size() == 0) {
                visibleIndexes.add(lastIndex);
            }
            // The point just reached becomes the start of the next merged line.
            lastIndex = i + 1;
            canvas.drawLine(pointFirst.x, pointFirst.y, pointSecond.x,
                    pointSecond.y, paint);
            visibleIndexes.add(lastIndex);
            meters = 0;
            gpsCount++;
        }
        
        // The log gives the elapsed milliseconds and the number of lines drawn by the threshold
        // step.
        time = System.currentTimeMillis() - time;
        Logger.e("draw path is end, cost is " + time + ", gps cost is "
                + gpsCount);
    }
    
    /** Forgets the viewport of the last draw, so the next draw works out the visible points again. */
    public void invalidate() {
        lastCenter = null;
    }

    /**
     * Replaces the list without clearing visibleIndexes or keyIndexes. The cached path is rebuilt
     * only after invalidate or a viewport change.
     */
    public void updataLocations(List<Track> tracks) {
        this.tracks = tracks;
    }
    
    /**
     * Each call appends to keyIndexes without clearing it. A track is added if it has a title or
     * text, and the last track always is.
     */
    public void loadTracks(List<Track> tracks, boolean isShowBlock) {
        this.tracks = tracks;
        
        // Key points are tracks with a non-empty photo or notes, plus the last track. For example,
        // five tracks with a photo at 1 and notes at 3 give keyIndexes [1, 3, 4].
        if(isShowBlock && tracks != null) {
            int size = tracks.size();
            for(int i = 0; i < size; i++) {
                Track track = tracks.get(i);
                if(!TextUtils.isEmpty(track.photo) || !TextUtils.isEmpty(track.notes) || (i ==
                        (size - 1))) {
                    keyIndexes.add(i);
                }
            }
        }
    }
    
    /**
     * location is a position in keyIndexes. A negative value is treated as 0, and a position past
     * the end returns null.
     */
    public Track getTrack(int location) {
        if(location < 0) {
            location = 0;
        }
        Track track = null;
        if(keyIndexes != null && keyIndexes.size() > location) {
            int trackLocation = keyIndexes.get(location);
            Logger.e("location = " + location);
            Logger.e("trackLocation = " + trackLocation);
            track = tracks.get(trackLocation);
        }
        return track;
    }
    
    public int getCount() {
        // keyIndexes is created in the constructor, so this returns its size.
        return (keyIndexes != null)?keyIndexes.size():-1;
    }
    
    /**
     * Scans forward from location + 1 for a key point with notes or a photo. If none is found it
     * returns size - 1, the last track that loadTracks adds, or -1 when the list is empty.
     */
    public int nextKeyIndex(int location) {
        int next;
        int size = keyIndexes.size();
        for(next = location + 1; next < size; next++) {
            Track track = tracks.get(keyIndexes.get(next));
            if(!TextUtils.isEmpty(track.notes) || !TextUtils.isEmpty(track.photo)) {
                break;
            }
        }
        next = (next >= size)?(size-1):next;
        return next;
    }
    
    /**
     * Scans back from location - 1, clamped to 0, for a key point with notes or a photo. A failed
     * scan ends at -1, and the final clamp turns that, and a match at 0, into 0.
     */
    public int previousKeyIndex(int location) {
        int size = keyIndexes.size();
        int previous = location - 1;
        previous = (previous < 0)?0:previous;
        for(; previous >= 0; previous--) {
            Track track = tracks.get(keyIndexes.get(previous));
            if(!TextUtils.isEmpty(track.notes) || !TextUtils.isEmpty(track.photo)) {
                break;
            }
        }
        previous = (previous >= size)?(size-1):previous;
        previous = (previous < 1)?0:previous;
        return previous;
    }
    
    /**
     * Returns the first position in keyIndexes whose track has this day, or -1 when none matches.
     */
    public int findLocationIndex(int daynum) {
        int size = keyIndexes.size();
        for(int i = 0; i < size; i++) {
            Track track = tracks.get(keyIndexes.get(i));
            if(track.day == daynum) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Returns the tracks after keyIndexes[location] up to and including keyIndexes[location + 1];
     * with [1, 3, 4] and location 0 that is tracks 2 and 3. location + 1 must be a valid position.
     */
    public List<Track> getTracksBetween(int location) {
        Logger.e("showTracks.size = " + keyIndexes.size() + "; location "
                + " = " + location);
        int locationStart = keyIndexes.get(location);
        int locationEnd = keyIndexes.get(location + 1);
        List<Track> trackList = new ArrayList<Track>();
        for(int i = locationStart + 1; i < locationEnd+1; i ++) {
            trackList.add(tracks.get(i));
        }
        return trackList;
    }
}
