/*
 * Shows one location on a map screen. It reads a title, a country and two coordinate pairs (plain
 * and "mars") from the launching intent, and drops a pin overlay there. The user can switch
 * between street and satellite imagery. onCreate runs readIntent, initViews and bindListeners in
 * that order: initViews builds the points and the overlay from the fields readIntent fills, and
 * the click listeners use the buttons, map and points that initViews sets up. Street mode centres
 * on the mars pair and satellite mode on the plain pair, so each kind of imagery uses its own
 * coordinates.
 */
package com.oblarel.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.oblarel.R;
import com.oblarel.map.AMapOverlayMarkLocation;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.AMapBaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class AMapShowLocationActivity extends AMapBaseActivity {
    private MapView mapView;
    /**
     * Built from the plain latitude/longitude extras; used as the centre only after the satellite
     * button is pressed.
     */
    private GeoPoint geoPoint;
    /**
     * Built from the mars extras; the map opens centred on it, and the street button recentres on
     * it.
     */
    private GeoPoint marsPoint;
    private MapController mapController;
    private AMapOverlayMarkLocation markLocationOverlay;
    private ImageButton backButton;
    private ImageButton homeButton;
    private Button streetButton;
    private Button satelliteButton;
    private List<Overlay> overlays;
    /**
     * Holds this activity so the anonymous click listeners can finish it or hand it to the home
     * navigation without a qualified this.
     */
    private MapActivity mapActivity;
    private TextView titleView;

    private String cities;
    private double latitude;
    private double longitude;
    private double marsLatitude;
    private double marsLongitude;
    private String country;

    private Bitmap pinBitmap;
    private final int defaultZoom = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.amap_show_location_activity);

        readIntent();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Missing coordinate extras fall back to 2000. Missing string extras stay null, so the title
     * and the country may both be null.
     */
    private void readIntent() {
        Intent intent = getIntent();
        cities = intent.getStringExtra("cities");
        latitude = intent.getDoubleExtra("lat", 2000);
        longitude = intent.getDoubleExtra("lng", 2000);
        marsLatitude = intent.getDoubleExtra("marslat", 2000);
        marsLongitude = intent.getDoubleExtra("marslng", 2000);
        country = intent.getStringExtra("country");
    }

    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.btnBack);
        homeButton = (ImageButton)findViewById(R.id.btnHome);
        homeButton.setVisibility(View.VISIBLE);
        streetButton = (Button)findViewById(R.id.btnStreet);
        satelliteButton = (Button)findViewById(R.id.btnStatellite);
        titleView = (TextView)findViewById(R.id.tvTitle);
        mapView = (MapView)findViewById(R.id.mapView);
        mapController = mapView.getController();
        overlays = mapView.getOverlays();

        titleView.setText(cities);

        marsPoint = AMapLocationUtility.toGeoPoint(marsLatitude, marsLongitude);
        geoPoint = AMapLocationUtility.toGeoPoint(latitude, longitude);
        pinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_pin);
        // The pin bitmap is decoded once here and handed to the overlay, which receives both
        // coordinate pairs.
        markLocationOverlay = new AMapOverlayMarkLocation(pinBitmap);
        markLocationOverlay.setCoordinates(latitude, longitude, marsLatitude, marsLongitude);
        markLocationOverlay.setOffset(0.4f, -0.1f);
        overlays.add(markLocationOverlay);
        // The initial centre is marsPoint with satellite imagery off (set below), so the first
        // view matches what the street button shows.
        mapController.setCenter(marsPoint);

        // Zoom starts at 9 and becomes 15 only when country exactly equals some entry of the
        // country_filter or area_filter array. For example, a null or empty country skips both
        // loops and keeps 9. A match in either array gives the same result, and both loops always
        // run to the end.
        int zoom = 9;
        String[] countrys = getResources().getStringArray(R.array.country_filter);
        String[] areas = getResources().getStringArray(R.array.area_filter);
        if (country != null && !country.isEmpty()) {
            for (String c : countrys) {
                if (c.equals(country)) {
                    zoom = 15;
                }
            }

            for (String c : areas) {
                if (c.equals(country)) {
                    zoom = 15;
                }
            }
        }
        mapController.setZoom(zoom);
        mapView.setSatellite(false);

        mapActivity = this;
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mapActivity.finish();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Utility.toHomePage(mapActivity);
            }
        });

        // Highlights the satellite button, resets the street button, turns satellite imagery on
        // and recentres on the plain-coordinate point.
        satelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                satelliteButton.setBackgroundResource(R.drawable.map_satellite_highlight);
                streetButton.setBackgroundResource(R.drawable.map_street);
                mapView.setSatellite(true);
                mapController.setCenter(geoPoint);
            }
        });

        // Mirror of the satellite listener: highlights street, turns satellite off and recentres
        // on marsPoint.
        streetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                satelliteButton.setBackgroundResource(R.drawable.map_satellite);
                streetButton.setBackgroundResource(R.drawable.map_street_highlight);
                mapView.setSatellite(false);
                mapController.setCenter(marsPoint);
            }
        });
    }
}
