package com.oblarel.view;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A trip as a push opens it (MainActivity starts BrowseTripActivity with "tripId"): its days and
 * places (a place line joins province and city with a comma), its route on the map and its
 * schedule with the flights, where the owner gives the cities of one whose airport is unknown;
 * a flight's row reads from its departure airport and city to its arrival's.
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
        // Previous before any step: the map stays on the first way point.
        map.findViewById(R.id.btnPrevious).performClick();
        assertFalse(map.isFinishing());

        // A second flight lands at an airport the server doesn't know: the owner completes its cities.
        JSONObject flight = server.store().table("flights").insert(new JSONObject().fluentPut("trip_id", 9101)
                .fluentPut("day", 1).fluentPut("flight", "MU5101").fluentPut("departure_local", "2017-06-02 23:30:00")
                .fluentPut("departure_airport", 802).fluentPut("arrival_airport", 899));
        trip.findViewById(R.id.rlJournal).performClick();
        final JourneyLineActivity schedule = SpotsTestSupport.open(SpotsTestSupport.nextStarted(trip));
        SpotsTestSupport.waitFor("the schedule", () -> SpotsTestSupport.allText(schedule).contains("HGH"));
        String days = SpotsTestSupport.allText(schedule);
        assertTrue(days, days.replace("\n", "").contains("CA1703"));
        assertTrue(days, days.contains("北京"));
        SpotsTestSupport.clickTagged(schedule.getWindow().getDecorView(), tag -> "1info".equals(tag));
        Intent infoIntent = SpotsTestSupport.nextStarted(schedule);
        FlightInfoDialogActivity info = SpotsTestSupport.open(infoIntent);
        ((EditText) info.findViewById(R.id.etDepartureCity)).setText("北京");
        ((EditText) info.findViewById(R.id.etArrivalCity)).setText("上海");
        info.findViewById(R.id.btn_flight_info_confirm).performClick();
        SpotsTestSupport.waitFor("the flight's cities", info::isFinishing);
        assertEquals("上海", flight.getString("arrival_city"));
        shadowOf(schedule).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
        SpotsTestSupport.waitFor("the flight's cities", () -> SpotsTestSupport.allText(schedule).contains("上海"));
        assertFalse(SpotsTestSupport.allText(schedule).contains("Add flight details"));
    }

    @Test
    public void aFlightRowReadsFromItsDepartureToItsArrival() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), BrowseTripActivity.class);
        push.putExtra("tripId", 9101L);
        final BrowseTripActivity trip = SpotsTestSupport.open(push);
        SpotsTestSupport.waitFor("the trip", () -> SpotsTestSupport.allText(trip).contains("四季民福的烤鸭"));
        trip.findViewById(R.id.rlJournal).performClick();
        final JourneyLineActivity schedule = SpotsTestSupport.open(SpotsTestSupport.nextStarted(trip));
        SpotsTestSupport.waitFor("the schedule", () -> SpotsTestSupport.allText(schedule).contains("HGH"));
        // CA1703 flies from Hangzhou (HGH) to Beijing (PEK).
        String days = SpotsTestSupport.allText(schedule);
        assertTrue(days, days.contains("HGH\n杭州\nPEK\n北京"));
    }
}
