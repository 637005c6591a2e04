/*
 * Tests the screen that sorts album photos onto a trip's places by dragging them, driving it with
 * real touch events. The main test builds a trip with two places and writes three photos into the
 * camera album. It finds them through the media store, then selects two photos and long-presses
 * one. It drags the selection onto a place, then checks the trip editor turns all three photos
 * into way points. The second test checks that a long press hides only the pressed cell's shadow
 * holder. The helpers make places and deliver touches.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import apiserver.ApiServer;

import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.gallery.Image;
import com.oblarel.gallery.ImageList;
import com.oblarel.gallery.ImageManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.utility.PathUtility;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaStore;

/** Sorting album photos onto the trip's places by dragging them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class TripPhotoToPoiJobTest {
    private ApiServer server;

    // Every test gets a fresh server and login; tearDown stops that server whatever the test's
    // outcome.
    @Before
    public void setUp() throws Exception {
        server = TripTestSupport.start();
        TripTestSupport.login();
    }

    @After
    public void tearDown() {
        TripTestSupport.stop(server);
    }

    // All places made here share one coordinate pair and category 11; they differ only by server
    // id and name.
    private static NetPoi place(long netId, String name) {
        NetPoi poi = new NetPoi();
        poi.netId = netId;
        poi.name = name;
        poi.category = 11;
        poi.lat = 39.94;
        poi.lng = 116.39;
        return poi;
    }

    /** A touch of that action at the centre of the view, dispatched to the screen as the finger gives it. */
    private static void touch(TripPhotoToPoiActivity screen, int action, View at, long downTime) {
        int[] location = new int[2];
        at.getLocationOnScreen(location);
        // The shared downTime ties DOWN, MOVE and UP into one gesture; the event lands at the
        // view's centre in screen coordinates.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                location[0] + at.getWidth() / 2f, location[1] + at.getHeight() / 2f, 0);
        // Dispatching through the decor view lets the whole window route the touch, as a real
        // finger would.
        screen.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // Idling after each touch runs whatever the screen posted in response before the next step
        // reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedPhotosDraggedOntoAPlaceBecomeItsWayPoints() throws Exception {
        TripTestSupport.createTrip("Hutong walk");
        TripTestSupport.addPhotoWayPoint("Morning at the drum", place(3011, "Drum Tower"));
        TripTestSupport.addPhotoWayPoint("Bells at noon", place(3012, "Bell Tower"));
        CurrentTripCenter tripCenter = CurrentTripCenter.getInstance(RuntimeEnvironment.getApplication());
        // The count before the import is the baseline; the editor must add exactly three tracks to
        // it.
        int wayPoints = tripCenter.getTracks().size();

        // Three photos of the trip in the camera's album, as the media store lists them.
        Bitmap albumThumbnail = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // Every thumbnail the media store returns is this 32 by 24 stub bitmap.
        ShadowMediaStore.setStubBitmapForThumbnails(albumThumbnail);
        for (int i = 1; i <= 3; i++) {
            TripTestSupport.writePhoto(new File(PathUtility.getCameraDir(), "album" + i + ".jpg"));
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Map<String, String> buckets = ImageManager.getBucketIds(resolver, ImageManager.INCLUDE_IMAGES);
        String cameraBucket = null;
        for (Map.Entry<String, String> bucket : buckets.entrySet()) {
            // The key whose name is "Camera" is kept; it stays null if no bucket has that name,
            // and a later match replaces an earlier one.
            cameraBucket = "Camera".equals(bucket.getValue()) ? bucket.getKey() : cameraBucket;
        }
        ImageList camera = ImageManager.makeImageList(resolver, ImageManager.DataLocation.ALL, ImageManager.INCLUDE_IMAGES,
                ImageManager.SORT_ASCENDING, cameraBucket);
        assertEquals(3, camera.getCount());
        ArrayList<Image> album = new ArrayList<Image>();
        ArrayList<String> sources = new ArrayList<String>();
        // The album items' URIs are kept in order, so tracks can later be matched to photos
        // through their photoSource.
        for (int i = 0; i < 3; i++) {
            album.add(camera.getImageAt(i));
            sources.add(camera.getImageAt(i).uri.toString());
        }
        // The phone is used by finger, so it is in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        TripPhotoToPoiActivity screen = DeviceHost.show(TripPhotoToPoiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TripPhotoToPoiActivity.class).putExtra("images", album));
        GridView grid = (GridView) screen.findViewById(R.id.gv_photos);
        LinearLayout places = (LinearLayout) screen.findViewById(R.id.ll_pois);
        // The grid should show three photo cells and the strip two places before any touch is
        // given.
        TripTestSupport.waitFor("the photos and places", () -> grid.getChildCount() == 3 && places.getChildCount() == 2);
        // The place is found by its shown name, so the test doesn't depend on the order the places
        // are laid out in.
        View bellTower = places.getChildAt(indexOf(places, "Bell Tower"));

        // The first and the third photo are selected; a long press on the third drags both.
        TripTestSupport.click(grid.getChildAt(0).findViewById(R.id.trip_photo_layout));
        TripTestSupport.click(grid.getChildAt(2).findViewById(R.id.trip_photo_layout));
        View third = grid.getChildAt(2).findViewById(R.id.trip_photo_layout);
        long down = SystemClock.uptimeMillis();
        touch(screen, MotionEvent.ACTION_DOWN, third, down);
        // Main-looper time is run 100 ms past the system long-press timeout so the long press
        // fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The pressed cell's count reads 2, the size of the dragged selection.
        assertEquals("2", ((TextView) third.findViewById(R.id.tv_count)).getText().toString());
        // A move within the third cell and then one onto the Bell Tower row carry the drag before
        // UP drops it there.
        touch(screen, MotionEvent.ACTION_MOVE, third, down);
        touch(screen, MotionEvent.ACTION_MOVE, bellTower, down);
        touch(screen, MotionEvent.ACTION_UP, bellTower, down);

        // The place shows the two photos; the second photo is left to sort.
        TextView count = (TextView) places.getChildAt(indexOf(places, "Bell Tower")).findViewById(R.id.tv_count);
        assertEquals("2", count.getText().toString());
        // Three photos minus the two dropped leaves one both in the screen's list and in the
        // grid's adapter.
        assertEquals(1, screen.images.size());
        assertEquals(1, grid.getAdapter().getCount());

        // Done: the trip editor makes them way points at that place.
        TripTestSupport.click(screen.findViewById(R.id.btn_done));
        AMapTripEditActivity editor = DeviceHost.next(screen, AMapTripEditActivity.class);
        // All three photos are imported, the unsorted one included, and the editor must have
        // finished loading its gallery.
        TripTestSupport.waitFor("the import", () -> tripCenter.getTracks().size() == wayPoints + 3 && !editor.galleryLoading);
        // Tracks are keyed by photo source; if two tracks shared a source, the later one would
        // win.
        Map<String, Track> bySource = new HashMap<String, Track>();
        for (Track track : tripCenter.getTracks()) {
            bySource.put(track.photoSource, track);
        }
        Track first = bySource.get(sources.get(0));
        Track dragged = bySource.get(sources.get(2));
        assertEquals("Bell Tower", first.netPoi.name);
        assertEquals("Bell Tower", dragged.netPoi.name);
        // the editor files each imported photo under its own row of the place
        assertEquals(3012, first.netPoi.netId);
        assertEquals(3012, dragged.netPoi.netId);
        // The place's first track is the first photo's, so the import keeps the album order within
        // a place.
        assertEquals(first.photoSource, tripCenter.getTracksByPoi(first.poi_id).get(0).photoSource);
        // The photo left unsorted gets no place: a poi_id of zero or less and no netPoi.
        assertTrue(bySource.get(sources.get(1)).poi_id <= 0);
        assertNull(bySource.get(sources.get(1)).netPoi);
        // The editor has each photo made from its album item.
        TripTestSupport.waitFor("the photos made", () -> {
            for (String source : sources) {
                if (!tripCenter.getTrack(bySource.get(source).id).dataReady) {
                    return false;
                }
            }
            return true;
        });
        // The dragged photo's file must have been written with content, not merely named.
        assertTrue(new File(dragged.photo).length() > 0);
    }

    @Test
    public void aLongPressLiftsThePressedPhotoOutOfItsOwnCell() throws Exception {
        // Blank Image objects are enough here, as this test only checks how cells react to a
        // press.
        ArrayList<Image> album = new ArrayList<Image>();
        for (int i = 0; i < 3; i++) {
            album.add(new Image());
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        TripPhotoToPoiActivity screen = DeviceHost.show(TripPhotoToPoiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TripPhotoToPoiActivity.class).putExtra("images", album));
        GridView grid = (GridView) screen.findViewById(R.id.gv_photos);
        TripTestSupport.waitFor("the photos", () -> grid.getChildCount() == 3);
        long down = SystemClock.uptimeMillis();
        touch(screen, MotionEvent.ACTION_DOWN, grid.getChildAt(0).findViewById(R.id.trip_photo_layout), down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The pressed first cell hides its shadow holder while the untouched third cell keeps its
        // own visible.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.dl_shadow_holder).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.dl_shadow_holder).getVisibility());
    }

    // Matches a place row by the text of its name view and returns its index, or -1 when no row
    // has that name.
    private static int indexOf(LinearLayout places, String name) {
        for (int i = 0; i < places.getChildCount(); i++) {
            if (name.equals(((TextView) places.getChildAt(i).findViewById(R.id.trip_poi_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
