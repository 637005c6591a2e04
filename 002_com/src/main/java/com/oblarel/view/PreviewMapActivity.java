/*
 * Draws the current trip's tracks on a map as a track overlay plus markers, fitting zoom and
 * center to the trip's boundary tracks. When there are no tracks it falls back to a fixed center
 * at zoom 4. showTrackPreview is posted from onCreate so that it runs after the map view has a
 * size, which the zoom fit needs.
 */
package com.oblarel.view;

import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.map.OverlayTrack;
import com.oblarel.net.BeanFactory;
import com.oblarel.utility.LocationUtility;
import com.oblarel.view.base.GoogleMapBaseActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class PreviewMapActivity extends GoogleMapBaseActivity
{	
	private MapView mapView;
	private MapController mapController;
    private List<Overlay> mapOverlays;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_map_activity);
        initMap();
        // The zoom that fits the tracks needs the map view's size, which it has after its first layout.
        mapView.post(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		showTrackPreview();
        	}
        });
    }
	
	private void initMap()
	{
		mapView = (MapView) findViewById(R.id.mapView);
		mapController = mapView.getController();
	    mapView.setSatellite(false);
	    // Overlays are added to this live list, which the map draws.
	    mapOverlays = mapView.getOverlays();
	}
	
	public void showTrackPreview()
	{
        // Stays empty when there is no current trip, so the fallback view below is used.
        ArrayList<Track> trackBeans = new ArrayList<Track>();
        CurrentTripCenter mTripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        if (mTripCenter.getCurrentTrip() != null)
            trackBeans = (ArrayList<Track>) mTripCenter.getTracks();
        
		// The code reads the result as four boundary tracks in the order maximum latitude, minimum
		// latitude, minimum longitude, maximum longitude.
		List<Track> tracks = BeanFactory.getBoundaryTracks(trackBeans);
        if(trackBeans != null && tracks != null && tracks.size() > 0)
        {
        	 Track maxLatTrack = tracks.get(0);
             Track minLatTrack = tracks.get(1); 
             Track minLonTrack = tracks.get(2); 
             Track maxLonTrack = tracks.get(3); 
             
             
             // Each pair is {longitude, latitude}, matching the order getFitZoomLevel is given in
             // the product map activity.
             double[] maxLatlng = {maxLatTrack.earthLongitude, maxLatTrack.earthLatitude};
             double[] minLatlng = {minLatTrack.earthLongitude, minLatTrack.earthLatitude};
             double[] minLonlng = {minLonTrack.earthLongitude, minLonTrack.earthLatitude};
             double[] maxLonlng = {maxLonTrack.earthLongitude, maxLonTrack.earthLatitude};
             
             int zoom = LocationUtility.getFitZoomLevel(maxLatlng, minLatlng, maxLonlng, minLonlng,
            		mapView.getHeight(), mapView.getWidth());
             // Zoom comes from the boundary spread and the map view's height and width.
             mapController.setZoom(zoom);
             
        	 GeoPoint geoPoint = LocationUtility.getCenterPoint(maxLatTrack.earthLatitude, minLatTrack.earthLatitude, minLonTrack.earthLongitude, maxLonTrack.earthLongitude);
        	 mapController.setCenter(geoPoint);
        }
        
		// The track line is added whether or not any tracks exist, so an empty trip still gets an
		// empty overlay.
		OverlayTrack overlayTrack = new OverlayTrack();
		overlayTrack.updataLocations(trackBeans);
		mapOverlays.add(overlayTrack);
		//设置中心位置 和 画上标记点
		if (trackBeans.size() == 0)
		{
			// The same point as the product map's starting center, 36.031332, 103.798828, written
			// directly in microdegrees.
			GeoPoint geoPoint = new GeoPoint(36031332, 103798828);
			mapController.setCenter(geoPoint);
			mapController.setZoom(4);
		}
		ArrayList<OverlayMarkLocation> markers = LocationUtility.createMarkers(trackBeans, false, this.getResources(), null);
		mapOverlays.addAll(markers);
	    // Posts a redraw so the new overlays appear.
	    mapView.postInvalidate();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
