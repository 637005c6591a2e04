/*
 * Robolectric tests for the trip being recorded, with the tab host shadows from DeviceHost, a
 * server from TripTestSupport, and a logged-in account. CurrentTripCenter is the local record that
 * every screen writes to, so the tests check it after each step and check the server's store after
 * TripTestSupport.sync. Screens started for a result are opened from the intent the shadow
 * captured. Their answers are then passed back with receiveResult, or onActivityResult is called
 * directly with a NetPoi, as the place chooser would answer. The long test runs its steps in
 * order: later ones rely on the trip, way point and server rows made by earlier ones.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import apiserver.ApiServer;

import com.alibaba.fastjson.JSONObject;

import com.oblarel.R;
import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.net.bean.NetPoi;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Editing the trip being recorded, from the trip editor and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class TripEditJobsTest {
    // A new server per test, from TripTestSupport.start.
    private ApiServer server;
    private CurrentTripCenter tripCenter;

    @Before
    public void setUp() throws Exception {
        server = TripTestSupport.start();
        TripTestSupport.login();
        // The record the trip screens read from and write to; the assertions below go through it.
        tripCenter = CurrentTripCenter.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TripTestSupport.stop(server);
    }

    @Test
    public void theAddButtonTakesAPhotoWithTheCameraForANewWayPoint() throws Exception {
        // A current trip must exist before the editor opens, since the editor works on the trip
        // being recorded.
        TripTestSupport.createTrip("Lake walk");
        AMapTripEditActivity editor = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), AMapTripEditActivity.class));
        TripTestSupport.click(editor.findViewById(R.id.trip_add_way_point));
        // The add button starts the way point screen for a result; opening that intent shows the
        // screen, which asks the camera for a photo at once.
        AMapTripAddWayPointActivity wayPoint = TripTestSupport.open(shadowOf(editor).getNextStartedActivityForResult().intent);

        // The camera gets the media store's item for the screen's camera file, and writes the photo there.
        ShadowActivity.IntentForResult camera = shadowOf(wayPoint).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content uri from the media store; the test writes the photo bytes
        // through the content resolver to that uri.
        assertEquals("content", output.getScheme());
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        TripTestSupport.writePhoto(shot);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        // The camera's result carries no data intent, so the screen has to find the photo through
        // the uri it handed out.
        shadowOf(wayPoint).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TripTestSupport.waitFor("the photo preview", () -> wayPoint.photoPath.length() > 0);

        wayPoint.titleText.setText("Morning mist on the lake");
        // Gives the screen a location before saving: latitude 30.2431, longitude 120.1500.
        TripTestSupport.gpsFix(30.2431, 120.1500);
        TripTestSupport.click(wayPoint.findViewById(R.id.btn_save));
        TripTestSupport.waitFor("the way point", () -> wayPoint.isFinishing());
        // The saved track's id comes back as a long extra and is narrowed to int for getTrack; -1
        // means no id was sent.
        Track track = tripCenter.getTrack((int) shadowOf(wayPoint).getResultIntent().getLongExtra("track_id", -1));
        assertEquals("Morning mist on the lake", track.notes);
        // For this camera-taken way point the source type must be 0, and the original photo file
        // must be non-empty.
        assertEquals(0, track.sourceType);
        assertTrue(new File(track.photoSource).length() > 0);
        // The processed photo appears later than the save, so the test waits for the track to be
        // marked ready and its photo file to have bytes.
        TripTestSupport.waitFor("the photo made", () -> tripCenter.getTrack(track.id).dataReady && new File(track.photo).length() > 0);
        // The editor hears that the photo is made; the way point goes up with it.
        TripTestSupport.waitFor("the editor told", () -> editor.photoReadyReceiver == null);
        TripTestSupport.sync(editor);
        // After sync the server holds the way point with its text, and its photo value ends in
        // "/photo/".
        JSONObject onServer = server.store().table("waypoints").first(w -> "Morning mist on the lake".equals(w.getString("text")));
        assertTrue(onServer.getString("photo").endsWith("/photo/"));
    }

    /** A hotel whose price is only a decimal point is kept without a fee, not a crash. */
    @Test
    public void aHotelPricedWithOnlyAPointIsSavedWithoutAFee() throws Exception {
        // A trip must exist for the hotel to be kept on it.
        TripTestSupport.createTrip("Lake weekend");
        TripAddHotelActivity hotel = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), TripAddHotelActivity.class));
        NetPoi inn = new NetPoi();
        inn.netId = 4022;
        inn.name = "Lakeside Inn";
        inn.category = 10;
        // Request code 1 with a net_poi extra answers the hotel screen as the place chooser would,
        // giving it place 4022.
        hotel.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("net_poi", inn));
        // A price of "." alone must give a fee of 0.0, with exactly one hotel waiting to upload.
        hotel.priceEdit.setText(".");
        TripTestSupport.click(hotel.saveButton);
        List<Hotel> hotels = tripCenter.getNeedUploadHotels();
        assertEquals(1, hotels.size());
        assertEquals(0.0, hotels.get(0).fee, 0.001);
    }

    @Test
    public void titleWayPointWithPhotoAtAPlaceHotelFlightAndDeletingAPlace() throws Exception {
        // The trip is kept only so the final check can confirm it was created.
        Trip trip = TripTestSupport.createTrip("Old town");
        // The editor opened with a photo from the album goes on to a way point with that photo.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/drum_tower.jpg");
        TripTestSupport.writePhoto(photo);
        com.oblarel.gallery.Image image = new com.oblarel.gallery.Image();
        image.uri = Uri.fromFile(photo);
        AMapTripEditActivity editor = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), AMapTripEditActivity.class)
                .putExtra("image", image));

        // Title: a tap on it opens its editor, the keyboard's done saves it.
        TripTestSupport.click(editor.titleView);
        editor.titleEdit.setText("Old town walk");
        // The keyboard's done action saves the title; it must become the current trip's name at
        // once.
        editor.titleEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Old town walk", tripCenter.getCurrentTrip().name);

        // The way point: the album photo, a text and a place.
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        // Opening with an image makes the editor start the way point screen for a result with
        // request code 20, carrying that photo.
        assertEquals(20, add.requestCode);
        AMapTripAddWayPointActivity wayPoint = TripTestSupport.open(add.intent);
        // The preview path and canSubmit both have to be set before the form can be saved.
        TripTestSupport.waitFor("the photo preview", () -> wayPoint.photoPath.length() > 0 && wayPoint.canSubmit);
        // The form shows under the map: photo, text, place, date and the save button.
        for (int id : new int[] {R.id.iv_photo, R.id.rl_title, R.id.rl_poi, R.id.ll_location, R.id.btn_save}) {
            // getGlobalVisibleRect returns true only if part of the view is on screen, so each of
            // the five form views must be visible.
            assertTrue(wayPoint.findViewById(id).getGlobalVisibleRect(new Rect()));
        }

        wayPoint.findViewById(R.id.rl_title).performClick();
        ShadowActivity.IntentForResult text = shadowOf(wayPoint).getNextStartedActivityForResult();
        TextEnterActivity enter = TripTestSupport.open(text.intent);
        ((EditText) enter.findViewById(R.id.etMessage)).setText("Breakfast at the drum tower");
        enter.findViewById(R.id.btnOK).performClick();
        // The text screen's result code and intent are forwarded to the way point screen by hand.
        shadowOf(wayPoint).receiveResult(text.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());

        // The place the chooser would return; the started intent must name ChoosePoiActivity
        // before the place is handed back as net_poi.
        NetPoi place = new NetPoi();
        place.netId = 3011;
        place.name = "Drum Tower";
        place.category = 11;
        place.lat = 39.9397;
        place.lng = 116.3943;
        wayPoint.findViewById(R.id.rl_poi).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(wayPoint).getNextStartedActivityForResult();
        assertEquals(ChoosePoiActivity.class.getName(), choose.intent.getComponent().getClassName());
        shadowOf(wayPoint).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("net_poi", place));

        TripTestSupport.click(wayPoint.findViewById(R.id.btn_save));
        TripTestSupport.waitFor("the way point", () -> wayPoint.isFinishing());
        Intent saved = shadowOf(wayPoint).getResultIntent();
        Track track = tripCenter.getTrack((int) saved.getLongExtra("track_id", -1));
        assertEquals("Breakfast at the drum tower", track.notes);
        assertTrue(track.photo.length() > 0);
        assertEquals("Drum Tower", track.netPoi.name);
        // The saved track keeps the text, the photo and the place, and it is the only track at
        // that place.
        assertEquals(1, tripCenter.getTracksByPoi(track.poi_id).size());

        // The cover: once the trip and its way point are on the server, the way point's photo.
        TripTestSupport.sync(editor);
        editor.findViewById(R.id.trip_more_photos).performClick();
        ShadowActivity.IntentForResult cover = shadowOf(editor).getNextStartedActivityForResult();
        ChoseCoverActivity chooser = TripTestSupport.open(cover.intent);
        GridView grid = (GridView) chooser.findViewById(R.id.glCover);
        // The first grid item is selected, and OK closes the chooser; its result is then passed to
        // the editor.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TripTestSupport.click(chooser.findViewById(R.id.btnOK));
        TripTestSupport.waitFor("the new cover", () -> chooser.isFinishing());
        shadowOf(editor).receiveResult(cover.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The track is read again so the fields set by the sync, its uploaded photo and its server
        // id, are seen.
        Track uploaded = tripCenter.getTrack(track.id);
        assertEquals(uploaded.photo, tripCenter.getCurrentTrip().cover);
        JSONObject onServer = server.store().trips.first(t -> "Old town walk".equals(t.getString("name")));
        // The server's trip must point its cover_waypoint at the uploaded way point's server id.
        assertEquals(uploaded.netTrackId, onServer.getLongValue("cover_waypoint"));
        // Renamed from the title once on the server: the sync sends the new name.
        TripTestSupport.click(editor.titleView);
        editor.titleEdit.setText("Old town evening walk");
        editor.titleEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // onServer is the store's own row, fetched once, so polling its name sees the rename that
        // the sync sends.
        TripTestSupport.waitFor("the new name on the server", () -> "Old town evening walk".equals(onServer.getString("name")));

        // A hotel at a place, for two nights.
        Intent hotelIntent = new Intent(RuntimeEnvironment.getApplication(), TripAddHotelActivity.class);
        TripAddHotelActivity hotel = TripTestSupport.open(hotelIntent);
        NetPoi inn = new NetPoi();
        inn.netId = 4021;
        inn.name = "Courtyard Inn";
        inn.category = 10;
        // Request code 1 with net_poi gives the hotel its place, as in the price-only test.
        hotel.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("net_poi", inn));
        hotel.priceEdit.setText("480");
        // Moves the screen's checkout date two days later, for a two-night stay, before saving.
        hotel.checkOutDate.add(java.util.Calendar.DAY_OF_MONTH, 2);
        TripTestSupport.click(hotel.saveButton);
        List<Hotel> hotels = tripCenter.getNeedUploadHotels();
        assertEquals(1, hotels.size());
        assertEquals("Courtyard Inn", hotels.get(0).name);
        assertEquals(480.0, hotels.get(0).fee, 0.001);
        // The hotel is kept locally with its fee of 480 and is marked as waiting for upload.
        assertTrue(hotels.get(0).needUpload);

        // A flight.
        TripAddFlightActivity flight = TripTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), TripAddFlightActivity.class));
        ((EditText) flight.findViewById(R.id.flight_number)).setText("ca1234");
        ((EditText) flight.findViewById(R.id.flight_date)).setText("2017.06.03");
        ((EditText) flight.findViewById(R.id.flight_departure_city)).setText("Shanghai");
        ((EditText) flight.findViewById(R.id.flight_arrival_city)).setText("Beijing");
        // The flight number is typed in lower case and must be stored upper case, as "ca1234"
        // becomes "CA1234".
        flight.findViewById(R.id.flight_save).performClick();
        List<Flight> flights = tripCenter.getNeedUploadFlights();
        assertEquals(1, flights.size());
        assertEquals("CA1234", flights.get(0).flightNumber);
        assertEquals("Beijing", flights.get(0).userArrivalCity);

        // Deleting the place again, from the editor's list.
        editor.refreshTrip();
        editor.listView.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        // A tap on a way point's row reopens the way point screen with mode 2, the mode used here
        // for an existing way point.
        assertEquals(2, edit.intent.getIntExtra("mode", 0));
        AMapTripAddWayPointActivity editing = TripTestSupport.open(edit.intent);
        TripTestSupport.click(editing.findViewById(R.id.iv_delete));
        // Deleting asks for confirmation; after the positive button the screen closes, the track
        // is gone, and the trip has no tracks left.
        TripTestSupport.click(editing.deleteAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        TripTestSupport.waitFor("the deletion", () -> editing.isFinishing());
        assertNull(tripCenter.getTrack(track.id));
        assertTrue(tripCenter.getTracks().isEmpty());
        assertNotNull(trip);
    }
}
