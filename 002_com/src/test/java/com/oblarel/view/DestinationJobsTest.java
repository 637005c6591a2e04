/*
 * Opens destination screens the way a push would, through intents that carry the place's id and
 * type, against an API server started for each test. The first test walks from the destination to
 * its places, back to one place's page and on to that place's map. Each step clicks a view found
 * by its tag through clickTagged and opens the intent that the click started. The second test
 * opens the Google map screen directly and checks its centre and zoom once the loading view is
 * gone.
 */
package com.oblarel.view;

import android.content.Intent;

import com.amap.api.maps2d.MapView;
import com.oblarel.R;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetSpotTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A destination as a push opens it (MainActivity starts SpotActivity with the place's id and type):
 * its overview, its places, a place's page with tips and trips, and the place's map; the place's
 * map on Google's map zoomed to the view around the place.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationJobsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SpotsTestSupport.stop(server);
    }

    @Test
    public void aDestinationShowsItsOverviewPlacesTipsTripsAndMap() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SpotActivity.class);
        // The id and the type both travel as string extras.
        push.putExtra("id", "2001");
        push.putExtra("type", "3");
        final SpotActivity destination = SpotsTestSupport.open(push);
        SpotsTestSupport.waitFor("the overview", () -> SpotsTestSupport.allText(destination).contains("灵隐寺"));
        assertTrue(SpotsTestSupport.allText(destination).contains("杭州"));
        assertEquals("6", ((android.widget.TextView) destination.findViewById(R.id.tvPhotosCount)).getText().toString());

        // The decor view is searched for the view tagged with the tool entry of type "2"; clicking
        // it starts the places screen.
        SpotsTestSupport.clickTagged(destination.getWindow().getDecorView(),
                tag -> tag instanceof NetSpotTools && "2".equals(((NetSpotTools) tag).type));
        final DestinationPlaceActivity places = SpotsTestSupport.open(SpotsTestSupport.nextStarted(destination));
        SpotsTestSupport.waitFor("the places", () -> SpotsTestSupport.allText(places).contains("知味观"));
        places.findViewById(R.id.tvRestaurant).performClick();
        // The restaurant tab must switch the pager to index 3.
        assertEquals(3, ((android.support.v4.view.ViewPager) places.findViewById(R.id.pager)).getCurrentItem());

        // The place is clicked on the destination's own view, not on the places screen.
        SpotsTestSupport.clickTagged(destination.getWindow().getDecorView(),
                tag -> tag instanceof NetSite && "西湖断桥".equals(((NetSite) tag).name));
        Intent poiIntent = SpotsTestSupport.nextStarted(destination);
        // The place's id comes through as the string "3001".
        assertEquals("3001", poiIntent.getStringExtra("id"));
        final DestinationPoiDetailActivity poi = SpotsTestSupport.open(poiIntent);
        SpotsTestSupport.waitFor("the place", () -> SpotsTestSupport.allText(poi).contains("清晨或者雨后去最好"));
        assertTrue(SpotsTestSupport.allText(poi).contains("杭州两日慢行"));

        SpotsTestSupport.clickTagged(poi.getWindow().getDecorView(),
                tag -> Integer.valueOf(R.drawable.im_destination_poi_details_address_icon).equals(tag));
        final AMapSpotMapActivity map = SpotsTestSupport.open(SpotsTestSupport.nextStarted(poi));
        final MapView mapView = (MapView) map.findViewById(R.id.mapView);
        SpotsTestSupport.waitFor("the marker", () -> mapView.getMap().getMapScreenMarkers().size() == 1);
        // The single marker must sit at the place's latitude, to within 1e-6.
        assertEquals(30.2587, mapView.getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void aPlacesGoogleMapIsZoomedToTheViewAroundThePlace() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotMapActivity.class);
        intent.putExtra("id", "3001");
        intent.putExtra("type", "5");
        intent.putExtra("name", "西湖断桥");
        final SpotMapActivity map = SpotsTestSupport.open(intent);
        final com.google.android.maps.MapView mapView = (com.google.android.maps.MapView) map.findViewById(R.id.mapView);
        // The loading view turning GONE serves as the sign that the place has loaded.
        SpotsTestSupport.waitFor("the place", () -> map.findViewById(R.id.loadAnimationView).getVisibility() == android.view.View.GONE);
        // The map centre is kept in microdegrees, so 30258700 / 1e6 gives 30.2587.
        assertEquals(30.2587, mapView.getMapCenter().getLatitudeE6() / 1e6, 1e-6);
        assertEquals(14, mapView.getZoomLevel());                 // the place's view spans 0.02 degrees
    }
}
