/*
 * Opens OfflineMapActivity for a route stored the way a download leaves it. The route map row
 * holds its places as JSON, and an MBTiles test resource is copied under the md5 of map_url. setUp
 * clears the static instance of Database and LocationCenter and grants location permissions, so
 * each test starts from fresh singletons. The tests read the map view's vector layers to find
 * markers, lines and points, and they simulate a GPS fix. They also check the not-downloaded panel
 * and that a download-end broadcast for another route leaves this route unchanged.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.database.Database;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.bean.NetOfflineMapPoi;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.offlinemap.MBTilesMapLayer;
import com.oblarel.service.DownService;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.Line;
import com.renvinor.geometry.Marker;
import com.renvinor.geometry.Point;
import com.renvinor.projections.Projection;
import com.renvinor.vectorlayers.VectorLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The offline map of a route, opened as the recommended destination's spot bar opens it (its net id as
 * "offlineMapId"), from the route's row and files as the download keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapJobTest {

    /**
     * Net id of the route stored last; open() passes it as offlineMapId.
     */
    private long route;

    /** The app's singletons of an earlier test's application are dropped; the phone lets the app locate. */
    @Before
    public void setUp() throws Exception {
        // Reflection sets each class's static instance field to null, so the next lookup builds a
        // new one for this test's application.
        for (Class<?> singleton : new Class<?>[]{Database.class, LocationCenter.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The route as its download leaves it: the row with its places, the MBTiles file as md5(map_url). */
    private void storeRoute(long id, int status) throws Exception {
        route = id;
        NetRouteMap map = new NetRouteMap();
        map.netId = id;
        map.name = "Central axis";
        map.map_url = "http://api.journeys.example/route_maps/" + id + "/map/";
        map.status = status;
        // Three places go under "line", which the test expects to be joined as one Line, and one
        // goes under "isolated", the only one with a cover. Each place's last field is a JSON
        // string nested with escaped quotes.
        map.route_map_poi = "{\"line\":["
                + "[1,116.3972,39.8690,116.3910,39.8677,\"Yongding Gate\",\"{\\\"type\\\":\\\"5\\\",\\\"category\\\":5}\"],"
                + "[2,116.3974,39.9163,116.3912,39.9150,\"Palace\",\"{\\\"type\\\":\\\"2\\\",\\\"category\\\":6}\"],"
                + "[3,116.3942,39.9397,116.3880,39.9384,\"Drum Tower\",\"{\\\"type\\\":\\\"2\\\",\\\"category\\\":5}\"]],"
                + "\"isolated\":[[4,116.4100,39.9000,116.4040,39.8990,\"Noodle house\","
                + "\"{\\\"type\\\":\\\"2\\\",\\\"category\\\":10,\\\"cover\\\":\\\"http://img.example/4.jpg\\\"}\"]]}";
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(new OffLineDBManager(app).insertRouteMap(map) > 0);
        // The tile file goes where the download would put it, named by the md5 of map_url,
        // replacing any file an earlier test left.
        File file = PathUtility.getOfflineFile(id, Utility.md5(map.map_url));
        try (InputStream in = getClass().getResourceAsStream("/offlinemap/route.mbtiles")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private OfflineMapActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineMapActivity.class)
                .putExtra("offlineMapId", route).putExtra("title", "Central axis");
        // setup() runs create, start and resume, so the activity is showing when it is returned.
        return Robolectric.buildActivity(OfflineMapActivity.class, intent).setup().get();
    }

    /**
     * Collects the elements of the given type from every vector layer of the map view, in layer
     * order.
     */
    private static List<Object> elements(OfflineMapActivity map, Class<?> type) {
        List<Object> found = new ArrayList<Object>();
        for (Object layer : map.mapView.getLayers().getVectorLayers()) {
            for (Object element : ((VectorLayer) layer).getAll()) {
                if (type.isInstance(element)) {
                    found.add(element);
                }
            }
        }
        return found;
    }

    @Test
    public void aDownloadedRouteOpensWithItsPlacesMarkedAndWhereIAm() throws Exception {
        storeRoute(501, 1);
        OfflineMapActivity map = open();
        // Polls for four markers for up to 10 s. Each round sleeps 20 ms and idles the main looper
        // so that posted work can add them.
        long until = SystemClock.uptimeMillis() + 10000;
        while (elements(map, Marker.class).size() < 4) {
            assertTrue("the places are marked in time", SystemClock.uptimeMillis() < until);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(map.baseLayer instanceof MBTilesMapLayer);
        assertEquals("Central axis", ((TextView) map.findViewById(R.id.title_text)).getText().toString());
        // A TreeMap keyed by name keeps the keys in alphabetical order, so the toString comparison
        // does not depend on layer order.
        Map<String, NetOfflineMapPoi> places = new TreeMap<String, NetOfflineMapPoi>();
        for (Object marker : elements(map, Marker.class)) {
            NetOfflineMapPoi place = (NetOfflineMapPoi) ((Marker) marker).userData;
            places.put(place.name, place);
        }
        assertEquals("[Drum Tower, Noodle house, Palace, Yongding Gate]", places.keySet().toString());
        assertEquals("the route joins its three places", 1, elements(map, Line.class).size());
        NetOfflineMapPoi noodles = places.get("Noodle house");
        assertEquals(10, noodles.category);
        assertEquals(PathUtility.getOfflineFile(route, Utility.md5("http://img.example/4.jpg")).getPath(),
                map.getOfflineFilePath(route, noodles.imagePath));
        assertEquals(View.GONE, map.findViewById(R.id.offline_layout).getVisibility());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.905);
        fix.setLongitude(116.385);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix is fed through the shadow LocationManager and the looper is idled, so the
        // activity can draw its location dot.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        List<Object> points = elements(map, Point.class);
        assertEquals("the location's dot", 1, points.size());
        Point me = (Point) points.get(0);
        assertNotNull("shown", me.getInternalState().style);
        Projection projection = map.mapView.getLayers().getProjection();
        // The dot's resolved position is turned back into map coordinates so it can be compared
        // with the projected fix.
        MapPos dot = projection.toMapPos(me.resolveMapPos(null).x, me.resolveMapPos(null).y);
        MapPos expected = projection.project(116.385, 39.905);
        // The location service reports China's shifted (GCJ-02) coordinates, some hundred metres off.
        assertEquals("at the fix", 0, Math.hypot(dot.x - expected.x, dot.y - expected.y), 2000);
        // Once a fix has arrived, the locating spinner is gone and the loading icon is shown.
        assertEquals(View.GONE, map.findViewById(R.id.locating_progress).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.loading_icon).getVisibility());
    }

    @Test
    public void aRouteNotDownloadedSaysSoAndATapDownloadsIt() throws Exception {
        // Status 3, even with the tile file present, shows the offline panel, and a tap on the
        // panel starts DownService with down_start for this route.
        storeRoute(502, 3);
        OfflineMapActivity map = open();
        View offline = map.findViewById(R.id.offline_layout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(map.getString(R.string.offline_map_not_downloaded),
                ((TextView) map.findViewById(R.id.offline_map_not_downloaded)).getText().toString());

        offline.performClick();
        Intent download = DeviceHost.nextStartedService(DownService.class);
        assertNotNull(download);
        assertEquals("com.oblarel.service.down_start", download.getAction());
        assertEquals(route, download.getLongExtra("id", -1));
    }

    @Test
    public void anotherRoutesFinishedDownloadLeavesThisRouteAsItWas() throws Exception {
        storeRoute(503, 3);
        OfflineMapActivity map = open();
        // A down_end broadcast of type 1 for route 504, not for the open route 503.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.oblarel.service.down_end")
                .putExtra("type", 1).putExtra("id", 504L));
        // Idles the main looper for one second so the receiver runs before the panel and the
        // status are checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, map.findViewById(R.id.offline_layout).getVisibility());
        // The open route keeps status 3 and its offline panel stays visible.
        assertEquals(3, map.routeMap.status);
    }
}
