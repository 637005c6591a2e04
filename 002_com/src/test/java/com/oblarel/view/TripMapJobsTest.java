/*
 * Tests the trip screens that run on a map, each against a server started before the test and
 * stopped after it. One test steps and plays a recorded trip; another shows a single place and
 * switches it to satellite. Another hands a verified point back to the way-point screen as an
 * activity result. The last two build a current trip with way points and then check the preview
 * maps and the trip map. The place helper supplies the points of interest those way points are
 * filed under.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.map.AMapOverlayTrack;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.LocationUtility;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A recorded trip played on the map, a place previewed on the map, a location verified, the current
 * trip's way points previewed on both maps and browsed on the trip map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class TripMapJobsTest {
    private ApiServer server;

    // Each test starts its own server and logs in, so server tables edited in one test don't carry
    // into the next.
    @Before
    public void setUp() throws Exception {
        server = TripTestSupport.start();
        TripTestSupport.login();
    }

    @After
    public void tearDown() {
        TripTestSupport.stop(server);
    }

    @Test
    public void aRecordedTripPlaysItsWayPointsOnTheMap() throws Exception {
        Intent play = new Intent(RuntimeEnvironment.getApplication(), AMapPlayTripActivity.class)
                .putExtra("tripId", 9101L).putExtra("tripname", "北京胡同的一个周末");
        AMapPlayTripActivity player = TripTestSupport.open(play);
        View next = player.findViewById(R.id.btnNext);
        // The next button becomes visible only once the trip's points are loaded, so waiting on it
        // keeps the map checks from running against an empty map.
        TripTestSupport.waitFor("the trip's points", () -> next.getVisibility() == View.VISIBLE);
        MapView map = (MapView) player.findViewById(R.id.mapView);
        // The route with a marker for each of the five way points.
        assertTrue(map.getOverlays().get(0) instanceof AMapOverlayTrack);
        // Six overlays are the track overlay at index 0 plus one marker for each of the five way
        // points.
        assertEquals(6, map.getOverlays().size());

        // Stepping through: the first way point opens with the trip's name, the third (no photo) shows its text.
        TripTestSupport.click(next);
        // The notes view is looked up after the first step, when the player has opened the first
        // way point.
        TextView notes = (TextView) player.findViewById(R.id.tvNotes);
        TripTestSupport.click(next);
        TripTestSupport.click(next);
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertEquals("后海边看日落", notes.getText().toString());
        // GeoPoint takes microdegrees, so 39942000 and 116386000 are 39.942 and 116.386, the third
        // way point the map has just centred on.
        assertEquals(new GeoPoint(39942000, 116386000), map.getMapCenter());

        // Playing goes on from there by itself, a step every few seconds.
        TripTestSupport.click(player.findViewById(R.id.btnPaly));
        // Advancing the main looper's clock by ten seconds runs the player's delayed steps; the
        // check only needs the centre to have left the third point's latitude.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(map.getMapCenter().getLatitudeE6() != 39942000);
    }

    @Test
    public void aPlaceShownOnTheMapAndItsSatelliteView() throws Exception {
        Intent show = new Intent(RuntimeEnvironment.getApplication(), AMapShowLocationActivity.class)
                .putExtra("cities", "北京").putExtra("country", "中国")
                .putExtra("lat", 39.9397).putExtra("lng", 116.3943)
                .putExtra("marslat", 39.9411).putExtra("marslng", 116.4005);
        AMapShowLocationActivity place = TripTestSupport.open(show);
        assertEquals("北京", ((TextView) place.findViewById(R.id.tvTitle)).getText().toString());
        MapView map = (MapView) place.findViewById(R.id.mapView);
        // The map first centres on the "marslat" and "marslng" pair, while the satellite view at
        // 202 moves to the "lat" and "lng" pair.
        assertEquals(AMapLocationUtility.toGeoPoint(39.9411, 116.4005), map.getMapCenter());
        assertEquals(1, map.getOverlays().size());
        TripTestSupport.click(place.findViewById(R.id.btnStatellite));
        assertTrue(map.isSatellite());
        assertEquals(AMapLocationUtility.toGeoPoint(39.9397, 116.3943), map.getMapCenter());
    }

    @Test
    public void aWayPointsLocationVerifiedOnTheMap() throws Exception {
        TripTestSupport.createTrip("Temple morning");
        // The way-point screen sends its point (microdegrees); the map answers with its centre.
        GeoPoint point = AMapLocationUtility.toGeoPoint(39.9470, 116.4170);
        Intent verify = AMapLocationUtility.createIntent(point).putExtra("mode", 12)
                .setClass(RuntimeEnvironment.getApplication(), AMapVerifyLocationActivity.class);
        AMapVerifyLocationActivity screen = TripTestSupport.open(verify);
        // One second of main-looper time lets the map's posted work settle before OK reads its
        // centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TripTestSupport.click(screen.findViewById(R.id.btnOK));
        assertTrue(screen.isFinishing());
        // The screen answers with result code 1, which 221 passes back unchanged with request code
        // 11, as the way-point screen would receive it.
        assertEquals(1, shadowOf(screen).getResultCode());
        Intent answer = shadowOf(screen).getResultIntent();

        // The way-point screen takes the verified point as its location.
        AMapTripAddWayPointActivity wayPoint = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), AMapTripAddWayPointActivity.class));
        wayPoint.onActivityResult(11, 1, answer);
        // Within the shift table's precision (its 0.1-degree cells put the map's point some metres off the formula's).
        assertEquals(39.9470, wayPoint.currentGeoPoint.getLatitudeE6() / 1E6, 5E-4);
        assertEquals(116.4170, wayPoint.currentGeoPoint.getLongitudeE6() / 1E6, 5E-4);
    }

    // Builds an unsaved place with the given server id, name and coordinates; every place it makes
    // has category 11.
    private static NetPoi place(long netId, String name, double lat, double lng) {
        NetPoi poi = new NetPoi();
        poi.netId = netId;
        poi.name = name;
        poi.category = 11;
        poi.lat = lat;
        poi.lng = lng;
        return poi;
    }

    @Test
    public void theCurrentTripsPreviewShowsAllItsWayPoints() throws Exception {
        TripTestSupport.createTrip("Palace to temple");
        TripTestSupport.addPhotoWayPoint("Lake at the palace", place(3021, "Summer Palace", 39.999, 116.275));
        TripTestSupport.addPhotoWayPoint("Altar at noon", place(3022, "Temple of Heaven", 39.882, 116.406));
        // The second way point, taken at the temple some 15 km on.
        CurrentTripCenter tripCenter = CurrentTripCenter.getInstance(RuntimeEnvironment.getApplication());
        // Index 1 is the temple way point, as the two were added in that order; updateTrack stores
        // the new earth coordinates back into the trip.
        Track temple = tripCenter.getTracks().get(1);
        temple.earthLatitude = 39.882;
        temple.earthLongitude = 116.406;
        tripCenter.updateTrack(temple);

        AMapPreviewMapActivity preview = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), AMapPreviewMapActivity.class));
        MapView map = (MapView) preview.findViewById(R.id.amappre_view_map);
        PreviewMapActivity googlePreview = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), PreviewMapActivity.class));
        com.google.android.maps.MapView googleMap = (com.google.android.maps.MapView) googlePreview.findViewById(R.id.mapView);
        // Each way point is projected onto both maps, and its pixel must lie inside the map's
        // bounds with the edges included, so a point just past an edge fails.
        for (Track wayPoint : tripCenter.getTracks()) {
            android.graphics.Point pixel = map.getProjection().toPixels(AMapLocationUtility.toGeoPoint(wayPoint.earthLatitude, wayPoint.earthLongitude), null);
            assertTrue(pixel.x >= 0 && pixel.x <= map.getWidth() && pixel.y >= 0 && pixel.y <= map.getHeight());
            pixel = googleMap.getProjection().toPixels(LocationUtility.toGeoPoint(wayPoint.earthLatitude, wayPoint.earthLongitude), null);
            assertTrue(pixel.x >= 0 && pixel.x <= googleMap.getWidth() && pixel.y >= 0 && pixel.y <= googleMap.getHeight());
        }
    }

    @Test
    public void aTapOnAWayPointsWindowOnTheCurrentTripsMapKeepsTheMap() throws Exception {
        com.oblarel.bean.Trip trip = TripTestSupport.createTrip("Lakeside stroll");
        TripTestSupport.addPhotoWayPoint("Willows by the lake", place(3023, "West Lake", 30.259, 120.150));
        AMapActivity map = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), AMapActivity.class)
                .putExtra("is_brose_local", true).putExtra("trip_id", (long) trip.id).putExtra("trip_name", trip.name));
        com.amap.api.maps2d.AMap aMap = ((com.amap.api.maps2d.MapView) map.findViewById(R.id.map)).getMap();
        TripTestSupport.waitFor("the way point", () -> !aMap.getMapScreenMarkers().isEmpty());
        // With checkActivities on, Robolectric makes startActivity throw when no activity resolves
        // the intent, so a tap that launches an unknown screen fails the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The tap goes to the first marker's info window; the map must still be running
        // afterwards.
        map.onInfoWindowClick(aMap.getMapScreenMarkers().get(0));
        assertFalse(map.isFinishing());
    }
}
