/*
 * Covers syncing the current trip and resuming the photos of a restored trip, against a local API
 * server that is started, logged into and stopped around each test. Uploads go through
 * TripTestSupport.sync or SyncService, and the checks read both CurrentTripCenter and the server's
 * store. ResumableTripService does the resuming: it downloads the photo of each track that holds
 * an address (sourceType 3) and marks the track local (sourceType 1) once the photo is saved. The
 * tests check that it fetches each photo once, ends with a single resumable_end broadcast at
 * progress 100, and clears isDownloading even when the fetch fails.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import apiserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.map.MapUtil;
import com.oblarel.service.ResumableTripService;
import com.oblarel.service.SyncService;
import com.oblarel.sharepreferences.VideoGuidePreference;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Syncing the trip being recorded: its upload with photos, and resuming its photos after a restart,
 * each photo fetched once when the resume is started again while it runs, and a resume whose photo
 * can't be fetched still ending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class TripSyncJobsTest {
    private ApiServer server;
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

    // The place that each photo way point in these tests is attached to.
    private static NetPoi lakePlace() {
        NetPoi place = new NetPoi();
        place.netId = 3013;
        place.name = "Houhai";
        place.category = 11;
        place.lat = 39.942;
        place.lng = 116.386;
        return place;
    }

    @Test
    public void anUnsyncedTripUploadsWithItsPhotosAndItsPhotosComeBackAfterARestart() throws Exception {
        Trip trip = TripTestSupport.createTrip("Lake day");
        AMapTripEditActivity editor = TripTestSupport.addPhotoWayPoint("Boats on the lake", lakePlace());
        assertEquals(1, tripCenter.getTracks().size());

        // The sync button (or the editor's own sync after the save) uploads the trip, then its way
        // point with the photo MakePhotoService made.
        TripTestSupport.sync(editor);
        // The trip is looked up by name, because the server assigns its id.
        JSONObject uploaded = server.store().trips.first(t -> "Lake day".equals(t.getString("name")));
        assertNotNull(uploaded);
        List<JSONObject> wayPoints = server.store().table("waypoints").where(w -> w.getLongValue("trip_id") == uploaded.getLongValue("id"));
        assertEquals(1, wayPoints.size());
        assertEquals("Boats on the lake", wayPoints.get(0).getString("text"));
        // The photo is stored under the way point's server id as base64 data; a non-empty decode
        // shows that the bytes MakePhotoService made arrived.
        JSONObject photo = server.store().table("waypoint_photos").get(wayPoints.get(0).getLongValue("id"));
        assertTrue(Base64.getDecoder().decode(photo.getString("data")).length > 0);
        Track track = tripCenter.getTracks().get(0);
        // The track now holds the way point's server id and no longer needs uploading, so the next
        // sync leaves it alone.
        assertEquals(wayPoints.get(0).getLongValue("id"), track.netTrackId);
        assertFalse(track.needUpload);

        // A phone that has the trip but not its photo (a trip restored from the server keeps the
        // photo's address, source 3) downloads it when the app starts again.
        String photoUrl = wayPoints.get(0).getString("photo");
        // The local file is deleted, so the photo can only come back by download.
        new File(track.photo).delete();
        track.photo = photoUrl;
        track.sourceType = 3;
        tripCenter.updateTrack(track);
        // The guide video counts as played, so the splash goes on to OblaRelActivity, where the
        // resume is started.
        VideoGuidePreference.getInstance(RuntimeEnvironment.getApplication()).setPlayStatus(true);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceHost.run(1600);
        DeviceHost.next(splash, OblaRelActivity.class);
        // Source 1 marks the track as having its photo on the phone again; the file's size then
        // shows that it was written.
        TripTestSupport.waitFor("the photo to come back", () -> tripCenter.getTracks().get(0).sourceType == 1);
        Track resumed = tripCenter.getTracks().get(0);
        assertTrue(new File(resumed.photo).length() > 0);
        assertEquals(trip.id, resumed.tripId);
    }

    /**
     * The resume is started a second time (the tab host resumed again) after its first start has
     * handed the photo to the network and ended, before the photo came back.
     */
    @Test
    public void aResumeStartedAgainWhileItsPhotoDownloadsFetchesItOnce() throws Exception {
        Trip trip = TripTestSupport.createTrip("Lake day");
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "boats.jpg");
        TripTestSupport.writePhoto(jpeg);
        // fastjson's JSONObject(true) keeps its keys in insertion order.
        JSONObject stored = new JSONObject(true);
        stored.put("id", 9001);
        stored.put("content_type", "image/jpeg");
        stored.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg.toPath())));
        // The stored photo gets id 9001, the way point id named in the track's photo address
        // below.
        server.store().table("waypoint_photos").insert(stored);
        Track track = new Track();
        track.tripId = trip.id;
        track.type = 1;
        track.earthLatitude = track.marsLatitude = 39.942;
        track.earthLongitude = track.marsLongitude = 116.386;
        track.notes = "Boats on the lake";
        track.time = System.currentTimeMillis();
        track.photo = "http://api.journeys.example/trips/1/waypoints/9001/photo/";
        track.sourceType = 3;
        tripCenter.saveTrack(track);

        Application app = RuntimeEnvironment.getApplication();
        // Holding the store's lock keeps the server from answering, so both starts happen while
        // the first download is still waiting.
        synchronized (server.store()) {                             // a slow network: no answer meanwhile
            // Each start runs the service until it stops, so the second start comes after the
            // first has handed the photo to the network and ended.
            for (int start = 0; start < 2; start++) {
                app.startService(new Intent(app, ResumableTripService.class)
                        .setAction("com.oblarel.service.resumable_trip").putExtra("trip_id", (long) trip.id));
                do {
                    TripTestSupport.SERVICES.run();
                    Thread.sleep(20);
                } while (TripTestSupport.SERVICES.isRunning(ResumableTripService.class));
            }
        }
        // Leaving the synchronized block lets the server answer, and the track switches to source
        // 1 once the download lands.
        TripTestSupport.waitFor("the photo to come back", () -> tripCenter.getTracks().get(0).sourceType == 1);
        DeviceHost.run(1000);
        // Counts resumable_end broadcasts at progress 100: two starts must still give only one
        // end, because the photo is fetched once.
        int ends = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.oblarel.service.resumable_end".equals(sent.getAction()) && sent.getIntExtra("progress_value", 0) == 100) {
                ends++;
            }
        }
        assertEquals(1, ends);
        assertFalse(ResumableTripService.isDownloading());
    }

    /** A photo that can't be fetched (the network fails) still ends the resume, the track keeping its address. */
    @Test
    public void aResumeWhosePhotoCannotBeFetchedStillEnds() throws Exception {
        Trip trip = TripTestSupport.createTrip("Lake day");
        // Port 0 picks a free port, and closing the socket leaves nothing listening there, so the
        // fetch fails with a refused connection.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        Track track = new Track();
        track.tripId = trip.id;
        track.type = 1;
        track.time = System.currentTimeMillis();
        track.photo = "http://127.0.0.1:" + socket.getLocalPort() + "/boats.jpg";
        track.sourceType = 3;
        tripCenter.saveTrack(track);

        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, ResumableTripService.class)
                .setAction("com.oblarel.service.resumable_trip").putExtra("trip_id", (long) trip.id));
        TripTestSupport.waitFor("the resume to end", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
                "com.oblarel.service.resumable_end".equals(sent.getAction()) && sent.getIntExtra("progress_value", 0) == 100));
        assertFalse(ResumableTripService.isDownloading());
        // The failed fetch leaves the track at source 3 with its address.
        assertEquals(3, tripCenter.getTracks().get(0).sourceType);
    }

    /** The upload's notification shows its progress and opens the trip editor of the map in use, here Google's. */
    @Test
    public void theUploadsNotificationOpensTheGoogleMapEditor() throws Exception {
        // The map choice is static, so it is set before the sync and restored in finally to keep
        // it from leaking into other tests.
        MapUtil.googleMapAvailable = true;
        MapUtil.setGoogleMapMode(true);
        try {
            TripTestSupport.createTrip("Lake day");
            Application app = RuntimeEnvironment.getApplication();
            app.startService(new Intent(app, SyncService.class).setAction("action_sync"));
            TripTestSupport.SERVICES.run();
            // The sync shows its notification under id 10; its content view is inflated so the
            // progress bar can be read.
            Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
            ProgressBar progress = (ProgressBar) shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.progressBar);
            // A maximum of 1 matches the one item left to upload after a trip is created, the trip
            // itself (see TripRulesTest).
            assertEquals(1, progress.getMax());
            // The notification's pending intent opens TripEditActivity, which shows the trip's
            // name.
            TripEditActivity editor = TripTestSupport.open(shadowOf(shown.contentIntent).getSavedIntent());
            assertTrue(DeviceHost.texts(editor.getWindow().getDecorView()).contains("Lake day"));
            // Waiting for the upload to finish keeps it from running past the end of the test.
            TripTestSupport.waitFor("the upload", () -> tripCenter.getUnsyncedCount() == 0);
        } finally {
            MapUtil.fallbackToAutoNavi();
        }
    }
}
