package com.oblarel.view;

import android.content.Intent;

import com.amap.api.maps2d.MapView;
import com.oblarel.R;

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
 * A trip as a push opens it (MainActivity starts BrowseTripActivity with "tripId"): its days and
 * places (a place line joins province and city with a comma), its route on the map and its
 * schedule with the flight.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
        SpotsTestSupport.login();
    }

    @After
    public void tearDown() {
        SpotsTestSupport.stop(server);
    }

    @Test
    public void aTripShowsItsDaysRouteAndSchedule() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), BrowseTripActivity.class);
        push.putExtra("tripId", 9101L);
        // A way point without a place, in a province the place line keeps (Beijing's is left out).
        server.store().table("waypoints").get(91013L).fluentPut("province", "浙江").put("city", "杭州");
        final BrowseTripActivity trip = SpotsTestSupport.open(push);
        SpotsTestSupport.waitFor("the trip", () -> SpotsTestSupport.allText(trip).contains("四季民福的烤鸭"));
        String shown = SpotsTestSupport.allText(trip);
        assertTrue(shown, shown.contains("北京胡同的一个周末"));
        assertTrue(shown, shown.contains("护国寺小吃的豆汁儿和焦圈"));
        assertTrue(shown, shown.contains("浙江,杭州"));

        trip.findViewById(R.id.rlMap).performClick();
        Intent mapIntent = SpotsTestSupport.nextStarted(trip);
        assertEquals(9101L, mapIntent.getLongExtra("trip_id", 0));
        AMapActivity map = SpotsTestSupport.open(mapIntent);
        final MapView mapView = (MapView) map.findViewById(R.id.map);
        SpotsTestSupport.waitFor("the route", () -> mapView.getMap().getMapScreenMarkers().size() >= 5);

        trip.findViewById(R.id.rlJournal).performClick();
        final JourneyLineActivity schedule = SpotsTestSupport.open(SpotsTestSupport.nextStarted(trip));
        SpotsTestSupport.waitFor("the schedule", () -> SpotsTestSupport.allText(schedule).contains("HGH"));
        String days = SpotsTestSupport.allText(schedule);
        assertTrue(days, days.replace("\n", "").contains("CA1703"));
        assertTrue(days, days.contains("北京"));
    }
}
