/*
 * Checks the rules the trip jobs rest on directly, mostly through CurrentTripCenter, the recorder
 * service and the parsers in BeanFactory and AMapLocationUtility, without going through screens.
 * setUp starts a local server and logs in. Each test that needs a trip creates one, because
 * track() and the unsynced counts read the current trip. The recorder test drives StrackService
 * with start commands that carry a mode. The other tests feed data straight in and check counts,
 * types and parsed values.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import apiserver.ApiServer;

import com.amap.mapapi.core.GeoPoint;
import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.service.StrackService;
import com.oblarel.utility.AMapLocationUtility;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The rules the trip jobs rest on: which fixes make the route, what is left to sync, sharing, location extras, played points, a resumed trip's hotels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class TripRulesTest {
    private ApiServer server;
    // Application-wide instance; the tests read the current trip and its tracks through it.
    private CurrentTripCenter tripCenter;

    @Before
    public void setUp() throws Exception {
        server = TripTestSupport.start();
        TripTestSupport.login();
        tripCenter = CurrentTripCenter.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TripTestSupport.stop(server);
    }

    // Counts the current trip's current tracks, which in the recorder test are all route points of
    // type 0.
    private int routePoints() {
        return tripCenter.getCurrentTracks().size();
    }

    @Test
    public void theRecorderKeepsFixesFarEnoughApartAndAccurate() {
        TripTestSupport.createTrip("Canal ride");
        // Each startCommand with a "mode" extra switches the running recorder; the last argument
        // is the start id, so each new command takes the next one.
        ServiceController<StrackService> recorder = Robolectric.buildService(StrackService.class,
                new Intent().putExtra("mode", 1)).create().startCommand(0, 1);
        // Walking (mode 1): a point every 30 m, from fixes better than 30 m.
        TripTestSupport.gpsFix(39.9000, 116.4000);
        assertEquals(1, routePoints());
        // Distances are measured from the last kept point: 0.0002 degrees of latitude is about 22
        // m, which is under the 30 m step.
        TripTestSupport.gpsFix(39.9002, 116.4000);          // 22 m on
        assertEquals(1, routePoints());
        TripTestSupport.gpsFix(39.9005, 116.4000);          // 55 m on
        assertEquals(2, routePoints());
        // This fix is dropped for its 50 m accuracy, so the reference point stays at 39.9005 and
        // the next fix at the same place, 55 m on, is kept.
        TripTestSupport.gpsFix(39.9010, 116.4000, 50f);     // too rough for walking
        assertEquals(2, routePoints());
        TripTestSupport.gpsFix(39.9010, 116.4000, 20f);
        assertEquals(3, routePoints());

        // Driving (mode 2): a point every 300 m, from fixes better than 100 m.
        recorder.withIntent(new Intent().putExtra("mode", 2)).startCommand(0, 2);
        // Measured from the last kept point at 39.9010, 0.0020 degrees is about 222 m, under the
        // 300 m step, even though 60 m accuracy now passes.
        TripTestSupport.gpsFix(39.9030, 116.4000, 60f);     // 222 m on
        assertEquals(3, routePoints());
        // 0.0030 degrees from 39.9010 is about 333 m; the distance is not taken from the dropped
        // fix at 39.9030, which would give only 111 m.
        TripTestSupport.gpsFix(39.9040, 116.4000, 60f);     // 333 m on
        assertEquals(4, routePoints());
        for (Track point : tripCenter.getCurrentTracks()) {
            assertEquals(0, point.type);
        }

        // Mode 0 ends the recording.
        recorder.withIntent(new Intent().putExtra("mode", 0)).startCommand(0, 3);
        // Mode 0 makes the service stop itself, and getMode() reads 0 once the service is
        // destroyed.
        assertEquals(true, org.robolectric.Shadows.shadowOf(recorder.get()).isStoppedBySelf());
        recorder.destroy();
        assertEquals(0, StrackService.getMode());
    }

    // Saves a track on the current trip with both coordinate pairs equal and needUpload set, so it
    // counts as unsynced; type 0 is a route point with empty notes, and any other type gets text.
    private Track track(int type, double latitude, double longitude) {
        Track track = new Track();
        track.tripId = tripCenter.getCurrentTrip().id;
        track.type = type;
        track.earthLatitude = latitude;
        track.earthLongitude = longitude;
        track.marsLatitude = latitude;
        track.marsLongitude = longitude;
        track.notes = type == 0 ? "" : "Tea house";
        track.time = System.currentTimeMillis();
        track.needUpload = true;
        tripCenter.saveTrack(track);
        return track;
    }

    @Test
    public void whatIsLeftToSyncAndWhichPointsAreWayPoints() {
        TripTestSupport.createTrip("Tea hills");
        // A newly created trip leaves exactly one thing to upload, the trip itself.
        assertEquals(1, tripCenter.getUnsyncedCount());            // the trip itself
        track(1, 30.2500, 120.1300);
        track(1, 2000, 2000);                                       // a way point with no place is not shown
        track(0, 30.2501, 120.1301);
        track(0, 30.2510, 120.1310);
        // Of the two way points, only the one with a real place is listed; getMapTracks() adds the
        // two route points to it, giving 3.
        assertEquals(1, tripCenter.getTracks().size());
        assertEquals(3, tripCenter.getMapTracks().size());
        assertEquals(3, tripCenter.getUnsyncedCount());            // trip, way point, the route as one

        Flight flight = new Flight();
        flight.tripId = tripCenter.getCurrentTrip().id;
        flight.flightNumber = "MU5137";
        flight.needUpload = true;
        tripCenter.saveFlight(flight);
        Hotel hotel = new Hotel();
        hotel.tripId = tripCenter.getCurrentTrip().id;
        hotel.name = "West Lake Inn";
        hotel.needUpload = true;
        tripCenter.saveHotel(hotel);
        // A flight and a hotel add one each: 3 + 2 = 5.
        assertEquals(5, tripCenter.getUnsyncedCount());

        tripCenter.setPathNeedUpload(false);
        Trip trip = tripCenter.getCurrentTrip();
        trip.needUpload = false;
        tripCenter.updateTrip(trip);
        // Clearing the route's flag and the trip's flag removes two of the five, leaving the way
        // point, the flight and the hotel.
        assertEquals(3, tripCenter.getUnsyncedCount());
    }

    @Test
    public void aWayPointIsSharedToTheNetworksChosenUnlessPrivate() {
        // The first argument works as flags, 1 for sina and 2 for tencent, so 3 gives both joined
        // by a comma; when the second argument is true the result is empty whatever the flags are.
        assertEquals("", Track.getSync(0, false));
        assertEquals("sina", Track.getSync(1, false));
        assertEquals("tencent", Track.getSync(2, false));
        assertEquals("sina,tencent", Track.getSync(3, false));
        assertEquals("", Track.getSync(3, true));
    }

    @Test
    public void locationExtrasInMicrodegreesOrDegrees() {
        // The older intent holds whole microdegrees, which degrees() divides by a million, so
        // 39947000 gives 39.947; newer intents already hold degrees, and a missing extra gives 0.
        Intent old = AMapLocationUtility.createIntent(new GeoPoint(39947000, 116417000));
        assertEquals(39.947, AMapLocationUtility.degrees(old, "Latitude"), 1E-9);
        Intent newer = new Intent().putExtra("Latitude", 39.947).putExtra("Longitude", 116.417);
        assertEquals(116.417, AMapLocationUtility.degrees(newer, "Longitude"), 1E-9);
        assertEquals(0, AMapLocationUtility.degrees(new Intent(), "Latitude"), 0);
    }

    @Test
    public void playedPointsWithTextOrPhotoAreWayPointsAndTheExtremesComeNorthSouthWestEast() {
        // Each point array holds an id, two longitude-latitude pairs, text, a photo address, a
        // time and one more number; a point with text or a photo becomes a way point (type 1), and
        // a point with neither becomes a route point (type 0).
        String json = "{\"trackpoints\":["
                + "[1,116.40,39.90,116.40,39.90,\"Gate\",\"\",1496448600,11],"
                + "[2,116.42,39.95,116.42,39.95,\"\",\"\",1496448700,1000],"
                + "[3,116.38,39.88,116.38,39.88,\"\",\"http://img.example/3.jpg\",1496448800,5]]}";
        List<Track> extremes = new ArrayList<Track>();
        List<Track> points = BeanFactory.parseTrackPointsWithExtremes(json, extremes);
        assertEquals(1, points.get(0).type);
        assertEquals(0, points.get(1).type);
        assertEquals(1, points.get(2).type);
        // Extremes come back in the order north, south, west, east: point 2 has the highest
        // latitude (39.95) and the highest longitude (116.42), and point 3 has the lowest of both
        // (39.88 and 116.38).
        assertEquals(2, extremes.get(0).netTrackId);   // north
        assertEquals(3, extremes.get(1).netTrackId);   // south
        assertEquals(3, extremes.get(2).netTrackId);   // west
        assertEquals(2, extremes.get(3).netTrackId);   // east
    }

    @Test
    public void aResumedTripsHotelWithoutAFeeKeepsNoFee() {
        // The hotel item has no fee field; parsing leaves fee at 0 and does not fail.
        String json = "{\"hotels\":{\"items\":[{\"id\":7,\"currency\":\"CNY\",\"check_in_date\":\"2017-06-03\","
                + "\"hotel\":{\"id\":3020,\"name\":\"West Lake Inn\",\"category\":10}}]}}";
        List<Hotel> hotels = BeanFactory.parseResumableTrip(json).hotels;
        assertEquals(1, hotels.size());
        assertEquals("West Lake Inn", hotels.get(0).name);
        assertEquals(0, hotels.get(0).fee, 0);
    }
}
