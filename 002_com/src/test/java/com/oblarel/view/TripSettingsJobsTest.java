/*
 * Drives the trip settings screens through the editor's menu, against a local API server, and
 * checks what each choice does to the trip on the phone and on the server. The menu helper opens
 * the editor's top-right menu and taps a position: 1 opens TripSettingActivity for a result, and 3
 * asks to delete the trip. Settings saved on the phone change the current trip and mark it for
 * upload. Settings opened in mode 2, for a trip already on the server, change it there. The last
 * test checks the Wi-Fi-only prompt in both trip editors.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.service.MakePhotoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The trip's settings: privacy, sharing to Sina Weibo, and deleting the trip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class TripSettingsJobsTest {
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

    /** Opens the editor's menu (its top-right button) and taps the item at that position. */
    private static void menu(AMapTripEditActivity editor, int position) {
        // Tapping the button makes the editor show a dialog, which ShadowDialog returns as the
        // latest one.
        TripTestSupport.click(editor.findViewById(R.id.trip_add_photo));
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = (ListView) menu.findViewById(R.id.lvItem);
        // performItemClick fires the list's item listener at that position with no view; idling
        // the main looper then runs anything the listener posted, such as starting the next
        // activity.
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void privacySharingAndDeletingTheTrip() throws Exception {
        TripTestSupport.createTrip("River walk");
        AMapTripEditActivity editor = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), AMapTripEditActivity.class));

        // Settings from the menu: public, and shared to Sina Weibo once the account is linked.
        menu(editor, 1);
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        // The editor opens settings with request code 111, which is how its result is told apart.
        assertEquals(111, open.requestCode);
        TripSettingActivity settings = TripTestSupport.open(open.intent);
        // Settings for a new trip open with friends selected.
        assertTrue(settings.friendsButton.isSelected());
        TripTestSupport.click(settings.publicButton);
        // Sharing without a linked account first opens SNSBindActivity; delivering RESULT_OK from
        // it is what lets the share be kept.
        TripTestSupport.click(settings.findViewById(R.id.ivShareSina));
        ShadowActivity.IntentForResult link = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SNSBindActivity.class.getName(), link.intent.getComponent().getClassName());
        shadowOf(settings).receiveResult(link.intent, Activity.RESULT_OK, null);
        TripTestSupport.click(settings.findViewById(R.id.ib_save));
        assertTrue(settings.isFinishing());
        Trip trip = tripCenter.getCurrentTrip();
        // Public is privacy 0, against 1 for friends and 2 for private; saving also sets
        // needUpload, so the next sync sends the change.
        assertEquals(0, trip.privacy);
        assertTrue(trip.sinaBind);
        assertTrue(trip.needUpload);

        // The trip goes up public, and a new way point is shared to Sina Weibo.
        NetPoi bridge = new NetPoi();
        bridge.netId = 3012;
        bridge.name = "Silver Ingot Bridge";
        bridge.category = 11;
        bridge.lat = 39.9405;
        bridge.lng = 116.3902;
        // addPhotoWayPoint returns the editor the way point was added in, and that editor is used
        // for the sync and for the deletion below.
        AMapTripEditActivity withPhoto = TripTestSupport.addPhotoWayPoint("Bridge at dusk", bridge);
        TripTestSupport.sync(withPhoto);
        JSONObject onServer = server.store().trips.first(t -> "River walk".equals(t.getString("name")));
        assertEquals(0, onServer.getIntValue("privacy"));
        JSONObject wayPoint = server.store().table("waypoints").first(w -> w.getLongValue("trip_id") == onServer.getLongValue("id"));
        // The way point carries "sina" because the trip is public and shared there; compare
        // getSync(1, false) in TripRulesTest.
        assertEquals("sina", wayPoint.getString("sync"));

        // The settings of a trip on the server (the editor's mode 2) change its privacy there.
        Trip uploaded = tripCenter.getCurrentTrip();
        // After the sync, the phone's trip holds the server id, which mode 2 needs in order to
        // address the trip there.
        assertEquals(onServer.getLongValue("id"), uploaded.netId);
        Intent privacy = new Intent(RuntimeEnvironment.getApplication(), TripSettingActivity.class)
                .putExtra("mode", 2).putExtra("current_trip", uploaded).putExtra("trip_privacy", 0);
        TripSettingActivity serverSettings = TripTestSupport.open(privacy);
        TripTestSupport.click(serverSettings.privateButton);
        TripTestSupport.click(serverSettings.findViewById(R.id.ib_save));
        // In mode 2 the change goes to the server, so the screen only finishes after the server
        // answers, which is why the test waits.
        TripTestSupport.waitFor("the new privacy", () -> serverSettings.isFinishing());
        // onServer is the store's own object, so it shows the new privacy 2 without a second
        // lookup.
        assertEquals(2, onServer.getIntValue("privacy"));
        Trip returned = shadowOf(serverSettings).getResultIntent().getParcelableExtra("current_trip");
        assertEquals(2, returned.privacy);
        // A trip made private comes back unshared, even though it was shared while it was public.
        assertFalse(returned.sinaBind);

        // Deleting the trip from the menu, confirmed: gone from the server and from the phone.
        menu(withPhoto, 3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        TripTestSupport.click(((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE));
        TripTestSupport.waitFor("the deletion", () -> withPhoto.isFinishing());
        assertNull(server.store().trips.first(t -> "River walk".equals(t.getString("name"))));
        // The trip and all its way points are gone from the server, checked by name and by the
        // trip id read earlier.
        assertTrue(server.store().table("waypoints").where(w -> w.getLongValue("trip_id") == onServer.getLongValue("id")).isEmpty());
        TripTestSupport.waitFor("the trip gone from the phone", () -> tripCenter.getCurrentTrip() == null);
        // The editor finishes with a result, so the screen that opened it learns of the deletion.
        assertNotNull(shadowOf(withPhoto).getResultIntent());
    }

    /** An account already linked to Sina Weibo shares at a tap, without the linking screen. */
    @Test
    public void aLinkedAccountSharesWithoutLinkingAgain() throws Exception {
        TripTestSupport.createTrip("Lake loop");
        // The account is linked before settings open, so sharing needs no linking screen.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).setSinaBind(true);
        AMapTripEditActivity editor = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), AMapTripEditActivity.class));
        menu(editor, 1);
        TripSettingActivity settings = TripTestSupport.open(shadowOf(editor).getNextStartedActivityForResult().intent);
        TripTestSupport.click(settings.publicButton);
        TripTestSupport.click(settings.findViewById(R.id.ivShareSina));
        // No activity started for a result means SNSBindActivity was skipped.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        TripTestSupport.click(settings.findViewById(R.id.ib_save));
        assertTrue(tripCenter.getCurrentTrip().sinaBind);
    }

    /** A trip set to upload on Wi-Fi only: a photo added on mobile data (the phone's network) tells that it goes up on Wi-Fi. */
    @Test
    public void aWifiOnlyTripTellsOnMobileDataThatANewPhotoWaitsForWifi() throws Exception {
        TripTestSupport.createTrip("Canal walk");
        AMapTripEditActivity editor = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), AMapTripEditActivity.class));
        menu(editor, 1);
        TripSettingActivity settings = TripTestSupport.open(shadowOf(editor).getNextStartedActivityForResult().intent);
        // syncButton sets the trip to upload on Wi-Fi only.
        TripTestSupport.click(settings.syncButton);
        TripTestSupport.click(settings.findViewById(R.id.ib_save));

        NetPoi lock = new NetPoi();
        lock.netId = 3012;
        lock.name = "Canal lock";
        lock.category = 11;
        lock.lat = 39.9405;
        lock.lng = 116.3902;
        TripTestSupport.addPhotoWayPoint("Lock gate", lock);
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.trip_prompt_text);
        assertEquals(editor.getString(R.string.trip_share_wifi_tip), tip.getText().toString());
        // The photo is made meanwhile; the editors take its broadcast before they close.
        TripTestSupport.waitFor("the photo", () -> !TripTestSupport.SERVICES.isRunning(MakePhotoService.class));
        shadowOf(Looper.getMainLooper()).idle();

        // Google's editor, opened with an album photo, tells the same in its own words.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/gate.jpg");
        TripTestSupport.writePhoto(photo);
        com.oblarel.gallery.Image image = new com.oblarel.gallery.Image();
        image.uri = android.net.Uri.fromFile(photo);
        TripEditActivity google = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), TripEditActivity.class).putExtra("image", image));
        // TripEditActivity starts TripAddWayPointActivity for a result with that image as soon as
        // it opens.
        Intent add = shadowOf(google).getNextStartedActivityForResult().intent;
        TripAddWayPointActivity wayPoint = TripTestSupport.open(add);
        // The submit only works once the preview has a path and canSubmit is set, so the test
        // waits for both.
        TripTestSupport.waitFor("the photo preview", () -> wayPoint.photoPath.length() > 0 && wayPoint.canSubmit);
        TripTestSupport.click(wayPoint.findViewById(R.id.trip_submit));
        TripTestSupport.waitFor("the way point", () -> wayPoint.isFinishing());
        // The two activities are built separately, so the way point screen's result is handed to
        // the editor by hand; this is what makes the editor show its tip.
        shadowOf(google).receiveResult(add, shadowOf(wayPoint).getResultCode(), shadowOf(wayPoint).getResultIntent());
        TextView googleTip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip);
        // This editor's tip is a fixed text, not trip_share_wifi_tip.
        assertEquals("Photos wait for Wi-Fi to upload. The trip settings can let them upload over mobile data.", googleTip.getText().toString());
        // As above, the photo service finishes and its broadcast is delivered before the test
        // ends.
        TripTestSupport.waitFor("the photo", () -> !TripTestSupport.SERVICES.isRunning(MakePhotoService.class));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
