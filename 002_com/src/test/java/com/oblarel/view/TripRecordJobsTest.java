/*
 * Drives the trip recorder end to end through the editor's screens, against a local API server
 * that TripTestSupport starts and logs into before the test and stops after it. The one test
 * creates a trip in the settings dialog, feeds GPS fixes to the recording service, and checks
 * which fixes become route points. It then ends the trip from the exit dialog and checks what
 * reached the server. The steps must run in this order: the trip has to exist on the phone before
 * the editor gets the dialog's result and recording starts, and the route has to exist before
 * ending the trip uploads it.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import apiserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.service.StrackService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Recording a trip, from the trip editor the recorder starts in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class TripRecordJobsTest {
    // Local API server; the test reads its store to check what the app uploaded.
    private ApiServer server;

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
    public void aRecordedTripGetsItsRouteFromLocationFixesAndEndsOnTheServer() throws Exception {
        CurrentTripCenter tripCenter = CurrentTripCenter.getInstance(RuntimeEnvironment.getApplication());
        // The recording mode chosen last time: a point every 30 m.
        RuntimeEnvironment.getApplication().getSharedPreferences("application", 0).edit().putInt("mode", 1).commit();
        // setup() runs the editor through create, start and resume, so it is on screen before any
        // input.
        ActivityController<AMapTripEditActivity> controller = Robolectric.buildActivity(AMapTripEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AMapTripEditActivity.class)).setup();
        AMapTripEditActivity editor = controller.get();
        // No trip exists yet, so the trip read after the dialog saves is the one this test
        // created.
        assertNull(tripCenter.getCurrentTrip());

        // A new trip is set up first, from the name typed in the editor.
        editor.titleEdit.setText("Hutong walk");
        Intent settings = new Intent(editor, TripSettingDialogActivity.class).putExtra("current_trip", editor.buildTripFromInputs());
        // The editor is paused, as it would be while the dialog covers it, and is resumed only
        // after its result is delivered.
        controller.pause();
        TripSettingDialogActivity dialog = Robolectric.buildActivity(TripSettingDialogActivity.class, settings).setup().get();
        // Choosing friends gives privacy 1, which is checked both on the phone and on the server.
        dialog.findViewById(R.id.ib_friends).performClick();
        dialog.findViewById(R.id.ib_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent created = shadowOf(dialog).getResultIntent();
        assertTrue(created.getBooleanExtra("trip_state", false));
        Trip trip = tripCenter.getCurrentTrip();
        assertEquals("Hutong walk", trip.name);
        assertEquals(1, trip.privacy);

        // Recording starts in that mode; fixes 100 m apart make the route, a fix 5 m on does not.
        editor.onActivityResult(2, Activity.RESULT_OK, created);
        controller.resume();
        TripTestSupport.waitFor("the recorder", () -> TripTestSupport.SERVICES.isRunning(StrackService.class));
        assertEquals(1, StrackService.getMode());
        TripTestSupport.gpsFix(39.9400, 116.4000);
        TripTestSupport.gpsFix(39.9409, 116.4000);
        // From 39.9400 to 39.9409 is 0.0009 degrees of latitude, about 100 m, so the second fix is
        // kept; this third fix is 0.00004 degrees further, about 4 m, which is under the 30 m step
        // of mode 1, so the route stays at two points.
        TripTestSupport.gpsFix(39.94094, 116.4000);
        TripTestSupport.waitFor("two route points", () -> tripCenter.getLocationTracks().size() == 2);
        List<Track> route = tripCenter.getLocationTracks();
        assertEquals(2, route.size());
        assertEquals(39.9409, route.get(1).earthLatitude, 0.01);
        // Route points are not way points, so getTracks() stays empty.
        assertTrue(tripCenter.getTracks().isEmpty());

        // Ending it uploads the trip and its route, then ends it on the server and on the phone.
        editor.showExitConfirm();
        TripTestSupport.click(editor.exitDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Route points not uploaded yet mark the trip to end after the upload the user confirms.
        if (tripCenter.getUnsyncedCount() > 0) {
            assertTrue(tripCenter.getCurrentTrip().pendingEnd);
            TripTestSupport.click(editor.saveDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        TripTestSupport.waitFor("the trip to end", () -> tripCenter.getCurrentTrip() == null);
        JSONObject uploaded = server.store().trips.first(t -> "Hutong walk".equals(t.getString("name")));
        assertNotNull(uploaded);
        assertTrue(uploaded.containsKey("date_complete"));
        assertEquals(1, uploaded.getIntValue("privacy"));
        // Both route points reached the server under the trip's id, matching the two kept fixes.
        assertEquals(2, server.store().table("trackpoints").count(p -> p.getLongValue("trip_id") == uploaded.getLongValue("id")));
        TripTestSupport.waitFor("the recorder to stop", () -> !TripTestSupport.SERVICES.isRunning(StrackService.class));
        assertFalse(editor.isSyncing);
    }
}
