/*
 * Shows the current trip on a Google map and lets the user pick a way point to edit. refreshViews
 * rebuilds every overlay from the trip centre's location tracks: the route, one pin per track and
 * the location marker on top. A pin tap stores that track's id in selectedTrackId and rebuilds, so
 * the pin switches icon and the edit button appears. The edit button starts
 * TripAddWayPointActivity with request 21, and its return clears editingTrack and redraws. From
 * onResume to onPause a receiver moves the location marker on location broadcasts and feeds new
 * track points to the route overlay, and the location centre is started and stopped over the same
 * span.
 */
package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.map.OverlayTrack;
import com.oblarel.utility.LocationUtility;
import com.oblarel.view.base.GoogleMapBaseActivity;

/**
 * The trip being recorded on a full-screen Google map: its route, a pin for each way point and
 * the current location. A tapped pin selects its way point, which the edit button opens
 * (TripAddWayPointActivity, mode 2). "Latitude" and "Longitude" (microdegrees) centre the map.
 */
public class TripEditMapActivity extends GoogleMapBaseActivity {
    Context context;
    boolean isEditTrip;
    /**
     * -1 means no way point is selected. updateSelectionState hides the edit button while it holds
     * -1, and the edit button also refuses a track whose id is -1.
     */
    int selectedTrackId = -1;
    OverlayTrack overlayTrack;
    Track editingTrack;
    MapView mapView;
    CurrentTripCenter trackManager;
    private View editButton;
    private OverlayMarkLocation locationMarker;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the activity is
     * paused never reach it.
     */
    private BroadcastReceiver receiver = new LocationUpdateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_edit_map_activity);
        context = this;
        isEditTrip = getIntent().getBooleanExtra("isEditTrip", false);
        trackManager = CurrentTripCenter.getInstance(getApplicationContext());
        mapView = (MapView) findViewById(R.id.trip_edit_map_view);
        mapView.getController().setZoom(16);
        GeoPoint center = LocationUtility.getGeoPoint(getIntent());
        if (center != null) {
            mapView.getController().setCenter(center);
        }
        editButton = findViewById(R.id.trip_edit_map_edit);
        editButton.setOnClickListener(new EditClickListener(this));
        findViewById(R.id.trip_edit_map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        locationMarker = new OverlayMarkLocation(BitmapFactory.decodeResource(getResources(), R.drawable.icon_maplocation));
        locationMarker.setOffset(0.5f, -0.5f);
        // With no centre in the intent, refreshViews centres on the last way point; a given centre
        // is kept.
        refreshViews(center == null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("action_location_change");
        filter.addAction("track_updata");
        registerReceiver(receiver, filter);
        // Location fixes are requested only while the screen is visible; onPause stops them again.
        LocationCenter.getInstance(getApplicationContext()).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        LocationCenter.getInstance(getApplicationContext()).stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 21 is the way-point edit started by EditClickListener. The redraw runs whatever
        // the result code, so any change to the point is picked up without moving the map.
        if (requestCode == 21) {
            editingTrack = null;
            refreshViews(false);
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return true;
    }

    /**
     * Shows the edit button only while a way point is selected; clear drops the selection.
     */
    static void updateSelectionState(TripEditMapActivity activity, boolean clear) {
        if (clear) {
            activity.selectedTrackId = -1;
        }
        activity.editButton.setVisibility(activity.selectedTrackId == -1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Draws the route and a pin for each way point again, and centres on the last point when
     * center is set.
     */
    void refreshViews(boolean center) {
        // Clearing removes the location marker too; it is added back at the end so it draws above
        // the route and the pins.
        mapView.getOverlays().clear();
        overlayTrack = new OverlayTrack();
        overlayTrack.setTracks(trackManager.getLocationTracks(), true);
        mapView.getOverlays().add(overlayTrack);
        int count = overlayTrack.getLocationCount();
        for (int i = 0; i < count; i++) {
            Track track = overlayTrack.getTrackAt(i);
            // Icons are chosen by track id rather than position, so the highlight survives a
            // rebuild as long as the selected track is still there.
            OverlayMarkLocation marker = new OverlayMarkLocation(BitmapFactory.decodeResource(getResources(),
                    track.id == selectedTrackId ? R.drawable.map_endpoint : R.drawable.map_pin));
            marker.setCoordinates(track.marsLatitude, track.marsLongitude, track.earthLatitude, track.earthLongitude);
            // The position i travels with the marker so MarkerClickListener can get the track back
            // with getTrackAt(index).
            marker.setInfo(track.photo, track.notes, i);
            marker.setOnClickListener(new MarkerClickListener(this));
            mapView.getOverlays().add(marker);
            // Only the last point centres the map; with 5 tracks that happens at i == 4.
            if (center && i == count - 1) {
                mapView.getController().setCenter(LocationUtility.toGeoPoint(track.earthLatitude, track.earthLongitude));
            }
        }
        mapView.getOverlays().add(locationMarker);
        // false keeps the selection and only syncs the edit button with it.
        updateSelectionState(this, false);
        mapView.invalidate();
    }

    void updateLocation() {
        Location location = LocationCenter.getInstance(getApplicationContext()).getLastLocation();
        // With no fix yet the marker keeps its previous position.
        if (location != null) {
            double[] mars = LocationUtility.toMars(location, getApplicationContext());
            // mars[1] goes where way points pass their converted latitude and mars[0] where they
            // pass their converted longitude; the raw fix fills the other pair.
            locationMarker.setCoordinates(mars[1], mars[0], location.getLatitude(), location.getLongitude());
            locationMarker.setAccuracy(location.getAccuracy());
            mapView.invalidate();
        }
    }

    static class MarkerClickListener implements OverlayMarkLocation.OnClickListener {
        final TripEditMapActivity activity;

        MarkerClickListener(TripEditMapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLocationClick(GeoPoint location, String name, String siteId, int index) {
            // The id is stored rather than the index, because every rebuild creates new markers
            // and indexes.
            this.activity.selectedTrackId = this.activity.overlayTrack.getTrackAt(index).id;
            TripEditMapActivity.updateSelectionState(this.activity, false);
            this.activity.refreshViews(false);
        }
    }

    static class EditClickListener implements View.OnClickListener {
        final TripEditMapActivity activity;

        EditClickListener(TripEditMapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The track is looked up again by the stored id when the button is pressed; a null
            // result or an id of -1 opens nothing.
            Track track = this.activity.overlayTrack.getTrackAt(this.activity.overlayTrack.indexOfLocation(this.activity.selectedTrackId));
            if (track != null && track.id != -1) {
                Intent intent = new Intent();
                intent.setClass(this.activity.context, TripAddWayPointActivity.class);
                intent.putExtra("mode", 2);
                intent.putExtra("id", track.id);
                if (this.activity.isEditTrip) {
                    intent.putExtra("isEditTrip", true);
                }
                this.activity.startActivityForResult(intent, 21);
                // Held until request 21 returns, when onActivityResult clears it.
                this.activity.editingTrack = track;
            }
        }
    }

    static class LocationUpdateReceiver extends BroadcastReceiver {
        final TripEditMapActivity activity;

        LocationUpdateReceiver(TripEditMapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if ("action_location_change".equals(action)) {
                    this.activity.updateLocation();
                } else if ("track_updata".equals(action)) {
                    if (this.activity.overlayTrack == null) {
                        this.activity.overlayTrack = new OverlayTrack();
                    }
                    // Only the route overlay takes the new points and is redrawn; pins are rebuilt
                    // just by refreshViews.
                    this.activity.overlayTrack.updataLocations(this.activity.trackManager.getLocationTracks());
                    this.activity.mapView.invalidate();
                }
            }
        }
    }
}
