/*
 * Shows one location passed in the intent as a pin on a map, with the title taken from the
 * "cities" extra. It keeps two versions of the point: the plain lat/lng pair and the
 * marslat/marslng pair. Street mode centers on the mars point and satellite mode centers on the
 * plain point. The back button finishes the activity and the home button goes to the home page
 * through Utility.toHomePage.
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

import com.oblarel.R;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.GoogleMapBaseActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class ShowLocationActivity extends GoogleMapBaseActivity
{
	/**
	 * Zoom level used when the map first opens on the location.
	 */
	private final int defaultZoom = 15;
	private double lat;
	private double lng;
	private double marsLat;
	private double marsLng;
	private String cities;
	
	private ImageButton backButton;
	private ImageButton homeButton;
	private Button satelliteButton;
	private Button streetButton;
	private TextView titleView;
	
	private MapView mapView;
	private List<Overlay> mapOverlays;	
    private MapController mapController;
    
    private OverlayMarkLocation locationMarker;
    private Bitmap markerBitmap;
    
    private GeoPoint marsPoint;
    private GeoPoint wgsPoint;
    
    private MapActivity hostActivity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_location_activity);
        readExtras();
        initViews();
        setClickListeners();
    }
    
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
    
    private void readExtras()
    {
    	Intent intent = this.getIntent();
    	cities = intent.getStringExtra("cities");
    	// A missing coordinate extra yields 2000.0, which is outside every valid latitude and
    	// longitude.
    	lat = intent.getDoubleExtra("lat", 2000.0);
    	lng = intent.getDoubleExtra("lng", 2000.0);
    	marsLat = intent.getDoubleExtra("marslat", 2000.0);
    	marsLng = intent.getDoubleExtra("marslng", 2000.0);
    }
    
    private void initViews()
    {
        backButton = (ImageButton) findViewById(R.id.btnBack);
        homeButton = (ImageButton) findViewById(R.id.btnHome);
        homeButton.setVisibility(View.VISIBLE);
        streetButton = (Button) findViewById(R.id.btnStreet);
        satelliteButton = (Button) findViewById(R.id.btnStatellite);
        titleView = (TextView) findViewById(R.id.tvTitle);
    	
    	mapView = (MapView) findViewById(R.id.mapView);
    	mapController = mapView.getController();
    	mapOverlays = mapView.getOverlays();
    	
    	titleView.setText(cities);
    	// Both points are built once; the map buttons switch the center between them.
    	marsPoint = LocationUtility.toGeoPoint(marsLat, marsLng);
    	wgsPoint = LocationUtility.toGeoPoint(lat, lng);
    	
    	markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_pin);
    	locationMarker = new OverlayMarkLocation(markerBitmap);    	
    	// The marker gets both coordinate pairs; it is the only overlay this activity adds.
    	locationMarker.setCoordinates(lat, lng, marsLat, marsLng);
    	locationMarker.setOffset(0.4f, -0.1f);
    	mapOverlays.add(locationMarker);
    	
    	// The map opens in street mode, so it is centered on the mars point to match the satellite
    	// toggle's street state.
    	mapController.setCenter(marsPoint);
    	mapController.setZoom(defaultZoom);
    	
    	mapView.setSatellite(false);
    	// Kept so the anonymous listeners below can reach the activity, since this inside them is
    	// the listener.
    	hostActivity = this;
    }
    
    private void setClickListeners()
    {
    	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View view)
			{
				VdsAgent.onClick(this, view);
				hostActivity.finish();
			}
		});
    	
    	homeButton.setOnClickListener(new View.OnClickListener()
		{	
    		@Override
    		@Instrumented
			public void onClick(View view)
			{
    			VdsAgent.onClick(this, view);
				Utility.toHomePage(hostActivity);
			}
		});
    	
    	satelliteButton.setOnClickListener(new View.OnClickListener()
		{	
    		@Override
    		@Instrumented
			public void onClick(View view)
			{
    			VdsAgent.onClick(this, view);
    			// Highlights the satellite button, un-highlights street, shows imagery and
    			// recenters on the plain lat/lng point.
    			satelliteButton.setBackgroundResource(R.drawable.map_satellite_highlight);
    			streetButton.setBackgroundResource(R.drawable.map_street);
    			mapView.setSatellite(true);
    			mapController.setCenter(wgsPoint);
			}
		});
    	
    	streetButton.setOnClickListener(new View.OnClickListener()
		{	
    		@Override
    		@Instrumented
			public void onClick(View view)
			{
    			VdsAgent.onClick(this, view);
    			// Reverses the satellite state: street highlighted, map imagery off, centered back
    			// on the mars point.
    			satelliteButton.setBackgroundResource(R.drawable.map_satellite);
    			streetButton.setBackgroundResource(R.drawable.map_street_highlight);
    			mapView.setSatellite(false);
    			mapController.setCenter(marsPoint);
			}
		});
    }
}
