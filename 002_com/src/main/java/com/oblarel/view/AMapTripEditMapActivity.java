/*
 * Each refresh rebuilds every map overlay from CurrentTripCenter's location tracks: the route, one
 * marker per way point (the selected one with its own icon), and the location marker last. The
 * selection is kept as a track id, so it survives each rebuild. A rebuild follows a pin tap, a
 * track broadcast and the return from the edit screen. Broadcasts are received and LocationCenter
 * runs only between onResume and onPause.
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

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.map.AMapOverlayMarkLocation;
import com.oblarel.map.AMapOverlayTrack;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.view.base.AMapBaseActivity;

/**
 * The trip being recorded on a full-screen map: its route, a pin for each way point and the
 * current location. A tapped pin selects its way point, which the edit button opens
 * (AMapTripAddWayPointActivity, mode 2). "Latitude" and "Longitude" (microdegrees) centre the map.
 * The map twin of TripEditMapActivity.
 */
public class AMapTripEditMapActivity extends AMapBaseActivity implements AMapOverlayMarkLocation.OnClickListener {
    private boolean isEditTrip;
    /**
     * -1 means nothing is selected, which hides the edit button.
     */
    private int selectedTrackId = -1;
    private AMapOverlayTrack overlayTrack;
    private MapView mapView;
    private CurrentTripCenter tripCenter;
    private View editButton;
    /**
     * Created once and added again on every refresh, so its last position survives rebuilds.
     */
    private AMapOverlayMarkLocation locationMarker;
    /**
     * Any other action (only track_updata is registered) rebuilds the overlays without moving the
     * map.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_location_change".equals(intent.getAction())) {
                updateLocation();
            } else {
                refreshViews(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amap_trip_edit_map_activity);
        isEditTrip = getIntent().getBooleanExtra("isEditTrip", false);
        tripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        mapView = (MapView) findViewById(R.id.trip_edit_map_view);
        mapView.getController().setZoom(16);
        // When both extras are present the map centres on them. Otherwise refreshViews centres it
        // on the last way point.
        boolean centred = getIntent().hasExtra("Latitude") && getIntent().hasExtra("Longitude");
        if (centred) {
            // The extras are microdegrees: 39.9 degrees arrives as 39900000.
            mapView.getController().setCenter(new GeoPoint(getIntent().getIntExtra("Latitude", 0),
                    getIntent().getIntExtra("Longitude", 0)));
        }
        editButton = findViewById(R.id.trip_edit_map_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AMapTripEditMapActivity.this, AMapTripAddWayPointActivity.class);
                intent.putExtra("mode", 2);
                intent.putExtra("id", selectedTrackId);
                intent.putExtra("isEditTrip", isEditTrip);
                // onActivityResult checks only this request code, 21, and redraws whatever the
                // result code is.
                startActivityForResult(intent, 21);
            }
        });
        findViewById(R.id.trip_edit_map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        locationMarker = new AMapOverlayMarkLocation(BitmapFactory.decodeResource(getResources(), R.drawable.icon_maplocation));
        locationMarker.setOffset(0.5f, -0.5f);
        refreshViews(!centred);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("action_location_change");
        filter.addAction("track_updata");
        // Paired with the unregister in onPause. Location updates and the LocationCenter run only
        // while the screen is in front.
        registerReceiver(receiver, filter);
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
        if (requestCode == 21) {
            refreshViews(false);
        }
    }

    @Override
    public void onLocationClick(GeoPoint location, String title, String snippet, int index) {
        Track track = overlayTrack.getTrack(index);
        // If getTrack gives null for the index, the selection is cleared.
        selectedTrackId = track != null ? track.id : -1;
        refreshViews(false);
    }

    private void refreshViews(boolean center) {
        // Clearing every overlay first keeps repeated rebuilds from stacking markers.
        mapView.getOverlays().clear();
        overlayTrack = new AMapOverlayTrack();
        overlayTrack.loadTracks(tripCenter.getLocationTracks(), true);
        mapView.getOverlays().add(overlayTrack);
        int count = overlayTrack.getCount();
        for (int i = 0; i < count; i++) {
            Track track = overlayTrack.getTrack(i);
            AMapOverlayMarkLocation marker = new AMapOverlayMarkLocation(BitmapFactory.decodeResource(getResources(),
                    track.id == selectedTrackId ? R.drawable.map_endpoint : R.drawable.map_pin));
            marker.setCoordinates(track.marsLatitude, track.marsLongitude, track.earthLatitude, track.earthLongitude);
            // The marker keeps its index i, which onLocationClick passes back to getTrack.
            marker.setInfo(track.photo, track.notes, i);
            marker.setOnClickListener(this);
            mapView.getOverlays().add(marker);
            // Only the last way point centres the map, and only when center is true; with no
            // tracks the map stays where it is.
            if (center && i == count - 1) {
                mapView.getController().setCenter(AMapLocationUtility.toGeoPoint(track.marsLatitude, track.marsLongitude));
            }
        }
        // Added after the route and pins, so it is drawn over them.
        mapView.getOverlays().add(locationMarker);
        editButton.setVisibility(selectedTrackId == -1 ? View.GONE : View.VISIBLE);
        mapView.invalidate();
    }

    private void updateLocation() {
        Location location = LocationCenter.getInstance(getApplicationContext()).getLastLocation();
        if (location != null) {
            // The first argument of setCoordinates is latitude, so the converted pair is used as
            // mars[1] for latitude and mars[0] for longitude. The raw fix supplies the unconverted
            // coordinates.
            double[] mars = AMapLocationUtility.convertLocation(location, getApplicationContext());
            locationMarker.setCoordinates(mars[1], mars[0], location.getLatitude(), location.getLongitude());
            locationMarker.setAccuracy(location.getAccuracy());
            mapView.invalidate();
        }
    }
}
