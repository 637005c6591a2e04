/*
 * Shows the current trip's recorded tracks on an AMap map view. onCreate inflates the layout,
 * caches the map view, its controller and its overlay list, then posts loadTrackOverlays so it
 * runs after the view has been laid out. That method reads the tracks from the CurrentTripCenter
 * singleton and fits zoom and center to their boundary tracks. It then adds a track line overlay
 * and mark overlays to the cached overlay list and asks for a redraw.
 */
package com.oblarel.view;

import android.os.Bundle;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.map.AMapOverlayMarkLocation;
import com.oblarel.map.AMapOverlayTrack;
import com.oblarel.net.BeanFactory;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.view.base.AMapBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AMapPreviewMapActivity extends AMapBaseActivity {

    private MapView mapView;
    private MapController mapController;
    /**
     * List taken from the map view in initViews; loadTrackOverlays adds the track and mark
     * overlays to it.
     */
    private List<Overlay> overlays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amappre_view_map);

        initViews();

        // The zoom that fits the tracks needs the map view's size, which it has after its first layout.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                loadTrackOverlays();
            }
        });
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.amappre_view_map);
        mapController = mapView.getController();
        mapView.setSatellite(false);
        overlays = mapView.getOverlays();
    }

    /**
     * With no current trip, tracks stays an empty list and is passed on as is to the boundary,
     * overlay and mark steps.
     */
    public void loadTrackOverlays() {
        ArrayList<Track> tracks = new ArrayList<Track>();
        CurrentTripCenter currentTripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        if (null != currentTripCenter.getTrip()) {
            tracks = (ArrayList<Track>) currentTripCenter.getTracks();
        }
        List<Track> bubleTracks = BeanFactory.getBoundaryTracks(tracks);
        // Once any boundary track comes back, indices 0 to 3 are read, so the list is expected to
        // hold four entries in the order top-left, top-right, bottom-left, bottom-right.
        if (null != tracks && null != bubleTracks && bubleTracks.size() > 0) {
            Track topLeftLocation = bubleTracks.get(0);
            Track topRightLocation = bubleTracks.get(1);
            Track bottomLeftLocation = bubleTracks.get(2);
            Track bottomRightLocation = bubleTracks.get(3);
            double [] topLeftDouble = {topLeftLocation.earthLongitude , topLeftLocation.earthLatitude};
            double [] topRightDouble = {topRightLocation.earthLongitude , topRightLocation.earthLatitude};
            double [] bottomLeftDouble = {bottomRightLocation.earthLongitude , bottomRightLocation.earthLatitude};
            double [] bottomRightDouble = {bottomLeftLocation.earthLongitude , bottomLeftLocation.earthLatitude};
            // The map view's height and width are only nonzero after its first layout, which is
            // why this method is posted from onCreate.
            int zoomLevel = AMapLocationUtility.getZoomLevel(topLeftDouble , topRightDouble , bottomLeftDouble, bottomRightDouble , mapView.getHeight() , mapView.getWidth());
            // Taking one level off the computed fit, e.g. 15 becoming 14, shows a wider area than
            // the fit itself.
            mapController.setZoom(zoomLevel - 1);
            // The center is built from the two top latitudes and the two bottom longitudes.
            GeoPoint center = AMapLocationUtility.getCenterPoint(topLeftLocation.earthLatitude , topRightLocation.earthLatitude , bottomLeftLocation.earthLongitude, bottomRightLocation.earthLongitude);
            mapController.setCenter(center);
        }
        AMapOverlayTrack trackOverlay = new AMapOverlayTrack();
        trackOverlay.updataLocations(tracks);
        overlays.add(trackOverlay);

        // With no tracks, the map is given a fixed center and zoom level 4 instead of a fitted
        // view.
        if (tracks.size() == 0) {
            GeoPoint point = new GeoPoint(36031332, 103798828);
            mapController.setCenter(point);
            mapController.setZoom(4);
        }
        // Mark overlays come from the same tracks and are appended after the track line overlay.
        ArrayList<AMapOverlayMarkLocation> markOverlays = AMapLocationUtility.getMarkOverlays(tracks, false, getResources(), null);
        overlays.addAll(markOverlays);
        // Requests a redraw so the overlays added above are drawn.
        mapView.postInvalidate();

    }
}
