/*
 * Checks ShowOffLineActivity against the SpotsTestSupport server, with trips and route maps
 * written straight into the offline tables through OffLineDBManager. Rows seeded with
 * last-modified times of 1000 are marked status 3 once the screen opens. Each row's download
 * button then starts DownService or DownTripService, which the test builds and runs itself from
 * the intent the screen started. Other cases cover deleting a trip through edit mode, the row's
 * delete button, a menu and an AlertDialog, and replacing a map file kept under the same URL. They
 * also cover a download to a closed port pausing, and reaching the list from a destination's
 * offline maps.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oblarel.R;
import com.oblarel.bean.OffLineTrip;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.service.DownService;
import com.oblarel.service.DownTripService;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The offline list, opened as the destination's offline maps open it: the downloaded trip and
 * route map from the offline tables, both changed on the server since, marked for update and
 * updated, and the trip deleted through edit, its row's delete button, the menu and the confirmation;
 * a map file that can't be fetched pausing its download.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineListJobTest {

    /**
     * These names are used both to seed the tables and to find rows by the text they show.
     */
    private static final String TRIP = "北京胡同的一个周末";
    private static final String MAP = "中轴线漫步";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SpotsTestSupport.stop(server);
    }

    /** A fresh row of the list's adapter for the item showing the text. */
    private static View row(ListView list, String text) {
        // Builds a new view for every position on each call, so the result follows the adapter's
        // current data rather than the views on screen; it returns null when no row shows the
        // text.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (SpotsTestSupport.texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theDownloadsAreListedAChangedMapIsMarkedAndADeleteRemovesATrip() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OffLineDBManager db = new OffLineDBManager(app);
        OffLineTrip trip = new OffLineTrip();
        trip.tripId = 9101;
        trip.name = TRIP;
        trip.cover = "http://img.oblarel.example/trip/9101.jpg";
        trip.trackCount = 26;
        trip.status = 1;
        trip.lastModified = 1000;
        // The trip's lastModified and the map's four last_modified fields are all 1000, and the
        // update check below expects both rows to reach status 3.
        trip.savedTime = System.currentTimeMillis() - 1000;
        trip.wayPoints = "{}";
        // saveOffLineTrip must report exactly one row written, while insertRouteMap need only
        // return a positive value.
        assertEquals(1, db.saveOffLineTrip(trip));
        NetRouteMap map = new NetRouteMap();
        map.netId = 601;
        map.name = MAP;
        map.cover = "http://img.oblarel.example/route/601.jpg";
        map.status = 1;
        map.last_modified_summary = map.last_modified_basic_info = map.last_modified_points = map.last_modified_map_file = 1000;
        assertTrue(db.insertRouteMap(map) > 0);

        final ShowOffLineActivity offline = DeviceHost.show(ShowOffLineActivity.class, new Intent(app, ShowOffLineActivity.class));
        String shown = SpotsTestSupport.allText(offline);
        // The map's name must come before the trip's in the screen text, and the trip's track
        // count of 26 must be shown.
        assertTrue(shown, shown.indexOf(MAP) >= 0 && shown.indexOf(MAP) < shown.indexOf(TRIP));
        assertTrue(shown.contains("26"));

        // Status 3 is the state in which both rows carry the update label that is checked next.
        SpotsTestSupport.waitFor("the update marks", () -> db.getMap(601).status == 3 && db.getTrip(9101).status == 3);
        assertTrue(SpotsTestSupport.texts(row(offline.offlineList, MAP)).contains("需要更新"));
        assertTrue(SpotsTestSupport.texts(row(offline.offlineList, TRIP)).contains("需要更新"));

        // Each row's update downloads it again; once done it reads offline, the trip with its new count.
        row(offline.offlineList, MAP).findViewById(R.id.ibtn_download).performClick();
        // The click only starts the service. The test builds DownService from that intent and runs
        // one start command itself.
        Robolectric.buildService(DownService.class, DeviceHost.nextStartedService(DownService.class)).create().startCommand(0, 1);
        row(offline.offlineList, TRIP).findViewById(R.id.ibtn_download).performClick();
        final Intent[] tripDownload = new Intent[1];
        // Polled until DownTripService has been started, whereas the map's service intent is read
        // right after its click.
        SpotsTestSupport.waitFor("the trip's download", () -> (tripDownload[0] = DeviceHost.nextStartedService(DownTripService.class)) != null);
        Robolectric.buildService(DownTripService.class, tripDownload[0]).create().startCommand(0, 1);
        SpotsTestSupport.waitFor("the rows updated", () -> SpotsTestSupport.texts(row(offline.offlineList, MAP)).contains("已离线")
                && SpotsTestSupport.texts(row(offline.offlineList, TRIP)).contains("已离线"));
        // The trip row must show the track count now stored, which the update may have changed
        // from 26.
        assertTrue(SpotsTestSupport.texts(row(offline.offlineList, TRIP)).contains(String.valueOf(db.getTrip(9101).trackCount)));

        // Edit mode and then the row's checkbox make the delete button visible; each step reads a
        // fresh row view from the adapter.
        offline.findViewById(R.id.ibtn_edit).performClick();
        row(offline.offlineList, TRIP).findViewById(R.id.chk_delete_offine_trip).performClick();
        View delete = row(offline.offlineList, TRIP).findViewById(R.id.ibtn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvItem);
        // The first entry of the menu dialog leads to the confirmation AlertDialog, whose positive
        // button performs the delete.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the delete before the table and the
        // screen are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(db.getTrip(9101));
        // Only the route map remains in the offline tables.
        assertEquals(1, db.getOffLineCount());
        shown = SpotsTestSupport.allText(offline);
        assertFalse(shown.contains(TRIP));
        assertTrue(shown.contains(MAP));
    }

    @Test
    public void anUpdateReplacesTheMapFileKeptUnderTheSameUrl() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OffLineDBManager db = new OffLineDBManager(app);
        NetRouteMap map = new NetRouteMap();
        map.netId = 601;
        map.name = MAP;
        map.status = 1;
        // The map URL points at the test server, so the file is named by the md5 of this same URL
        // both before and after the update.
        map.map_url = server.baseUrl() + "/route_maps/601/map/";
        map.size_map_file = 20480;
        map.last_modified_summary = map.last_modified_basic_info = map.last_modified_points = map.last_modified_map_file = 1000;
        assertTrue(db.insertRouteMap(map) > 0);
        // The old map, as large as the new one and under the same URL.
        File file = PathUtility.getOfflineFile(601, Utility.md5(map.map_url));
        // The old file has the same 20480 bytes as size_map_file, so the final check compares
        // contents rather than size.
        Files.write(file.toPath(), new byte[20480]);

        final ShowOffLineActivity offline = DeviceHost.show(ShowOffLineActivity.class, new Intent(app, ShowOffLineActivity.class));
        SpotsTestSupport.waitFor("the update marks", () -> db.getMap(601).status == 3);
        row(offline.offlineList, MAP).findViewById(R.id.ibtn_download).performClick();
        Robolectric.buildService(DownService.class, DeviceHost.nextStartedService(DownService.class)).create().startCommand(0, 1);
        SpotsTestSupport.waitFor("the row updated", () -> SpotsTestSupport.texts(row(offline.offlineList, MAP)).contains("已离线"));
        // The bytes the server keeps as base64 in route_maps row 601 must equal the file's bytes
        // after the update.
        byte[] served = Base64.getDecoder().decode(server.store().table("route_maps").get(601).getString("map_data"));
        assertTrue(Arrays.equals(served, Files.readAllBytes(file.toPath())));
    }

    /** A map file that can't be fetched (the network fails) pauses the download, so it can be started again. */
    @Test
    public void aMapFileThatCannotBeFetchedPausesTheDownload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OffLineDBManager db = new OffLineDBManager(app);
        // Binding port 0 and closing the socket at once gives a local port with nothing listening,
        // so the map fetch fails.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        NetRouteMap map = new NetRouteMap();
        map.netId = 601;
        map.name = MAP;
        // Status 4 and an explicit down_start intent for id 601 run the download without the list
        // screen.
        map.status = 4;
        map.map_url = "http://127.0.0.1:" + socket.getLocalPort() + "/map/";
        map.size = map.size_map_file = 20480;
        assertTrue(db.insertRouteMap(map) > 0);

        ServiceController<DownService> service = Robolectric.buildService(DownService.class, new Intent(app, DownService.class)
                .setAction("com.oblarel.service.down_start").putExtra("id", 601L)).create().startCommand(0, 1);
        final Intent[] pause = new Intent[1];
        // After the failure the service is started again with the down_pause action, and that
        // intent is fed back to the same service controller.
        SpotsTestSupport.waitFor("the download paused", () -> (pause[0] = DeviceHost.nextStartedService(DownService.class)) != null
                && "com.oblarel.service.down_pause".equals(pause[0].getAction()));
        service.withIntent(pause[0]).startCommand(0, 2);
        // After the pause is handled the row is still status 4, so the download can be started
        // again.
        assertEquals(4, db.getMap(601).status);
    }

    @Test
    public void aRouteMapDownloadedFromItsDestinationIsListedWithItsDatesAndCount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opens the destination's offline maps with type "3" and id "2002", both passed as
        // strings.
        final DestinationOfflineMapFragment maps = SpotsTestSupport.open(new Intent(app, DestinationOfflineMapFragment.class)
                .putExtra("type", "3").putExtra("id", "2002"));
        SpotsTestSupport.waitFor("the route maps", () -> SpotsTestSupport.allText(maps).contains(MAP));
        ((ListView) maps.findViewById(R.id.offline_map_listview)).performItemClick(null, 1, 0);
        final RecommendDestinationActivity route = SpotsTestSupport.open(SpotsTestSupport.nextStarted(maps));
        SpotsTestSupport.waitFor("the route's summary", () -> SpotsTestSupport.allText(route).contains("永定门、故宫、钟鼓楼"));
        // The spot bar is tapped before the test returns to the maps screen, whose manage button
        // then opens the offline list.
        route.findViewById(R.id.llSpot).performClick();

        maps.findViewById(R.id.manage_offline_map_btn).performClick();
        ShowOffLineActivity offline = SpotsTestSupport.open(SpotsTestSupport.nextStarted(maps));
        List<String> row = SpotsTestSupport.texts(row(offline.offlineList, MAP));
        // The route's row must show the date range and the count of 18.
        assertTrue(row.toString(), row.contains("2017.05.27 至 2017.05.28") && row.contains("18"));
    }
}
