package com.oblarel.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import apiserver.ApiServer;

import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.service.MakePhotoService;
import com.oblarel.service.SyncService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What the trip recorder tests share: the phone (DeviceHost) with the API server, a login as the
 * seeded account, location fixes on the phone's GPS, and the services the app starts, run as the
 * system would run them.
 */
final class TripTestSupport {

    private TripTestSupport() {
    }

    /** DeviceHost's start on a phone that lets the app locate. */
    static ApiServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return DeviceHost.start();
    }

    /**
     * Ends the screens and services the test started, their threads, and the server. A sync pass
     * still waiting for a way point's photo would send it in a later test (the sync flag is static,
     * the app the one started last): the trip is ended, so the pass ends where it finds its track
     * gone, and the threads of the sync and photo services are waited for.
     */
    static void stop(ApiServer server) {
        DeviceHost.close();
        SERVICES.stopAll();
        CurrentTripCenter trips = CurrentTripCenter.getInstance(RuntimeEnvironment.getApplication());
        if (trips.getCurrentTrip() != null) {
            trips.finishTrip();
        }
        long end = System.currentTimeMillis() + 10000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(SyncService.class.getName())
                        || frame.getClassName().startsWith(MakePhotoService.class.getName())) {
                    try {
                        thread.join(Math.max(1, end - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    break;
                }
            }
        }
        server.stop();
    }

    static void login() throws Exception {
        MeTestSupport.login("13800138000", "oblarel2017");
    }

    /**
     * Sets up a new trip of that name the way the editor does before its first way point: the
     * trip settings dialog with the draft trip, saved with the friends privacy.
     */
    static com.oblarel.bean.Trip createTrip(String name) {
        com.oblarel.bean.Trip draft = new com.oblarel.bean.Trip();
        draft.name = name;
        draft.startLatitude = 2000;
        draft.startLongitude = 2000;
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), TripSettingDialogActivity.class).putExtra("current_trip", draft);
        TripSettingDialogActivity dialog = Robolectric.buildActivity(TripSettingDialogActivity.class, settings).setup().get();
        dialog.findViewById(com.oblarel.R.id.ib_friends).performClick();
        dialog.findViewById(com.oblarel.R.id.ib_save).performClick();
        return CurrentTripCenter.getInstance(RuntimeEnvironment.getApplication()).getCurrentTrip();
    }

    /** Opens the activity the intent names and returns it, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        T activity = DeviceHost.show((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A small JPEG photo written to the file, as a camera would. */
    static void writePhoto(java.io.File file) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.rgb(40, 120, 200));
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * A way point with a photo added to the current trip the way the editor opened with an album
     * photo adds it: the way-point screen with that photo, saved with a text at the place (a way
     * point without a place is not shown). Returns the editor, which has the screen's result.
     */
    static AMapTripEditActivity addPhotoWayPoint(String text, com.oblarel.net.bean.NetPoi place) throws Exception {
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + System.nanoTime() + ".jpg");
        writePhoto(photo);
        com.oblarel.gallery.Image image = new com.oblarel.gallery.Image();
        image.uri = android.net.Uri.fromFile(photo);
        AMapTripEditActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), AMapTripEditActivity.class).putExtra("image", image));
        Intent add = shadowOf(editor).getNextStartedActivityForResult().intent;
        final AMapTripAddWayPointActivity wayPoint = open(add);
        // The save button does nothing while the photo task runs: it is pressed once the task has named the photo and ended (canSubmit).
        waitFor("the photo preview", () -> wayPoint.photoPath.length() > 0 && wayPoint.canSubmit);
        wayPoint.titleText.setText(text);
        wayPoint.findViewById(com.oblarel.R.id.rl_poi).performClick();
        Intent choose = shadowOf(wayPoint).getNextStartedActivityForResult().intent;
        shadowOf(wayPoint).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("net_poi", place));
        click(wayPoint.findViewById(com.oblarel.R.id.btn_save));
        waitFor("the way point", () -> wayPoint.isFinishing());
        shadowOf(editor).receiveResult(add, shadowOf(wayPoint).getResultCode(), shadowOf(wayPoint).getResultIntent());
        return editor;
    }

    /** The editor's sync button (unless a sync already runs), then the wait until nothing is left to upload. */
    static void sync(AMapTripEditActivity editor) throws Exception {
        CurrentTripCenter tripCenter = CurrentTripCenter.getInstance(RuntimeEnvironment.getApplication());
        if (tripCenter.getUnsyncedCount() > 0 && !editor.isSyncing) {
            click(editor.progressBar);
        }
        waitFor("the upload", () -> tripCenter.getUnsyncedCount() == 0);
    }

    /** Runs the main looper (and the services started meanwhile) until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SERVICES.run();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Clicks the view and lets the click reach its listener (dialog buttons post it). */
    static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The started activity of that type, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return DeviceHost.next(from, type);
    }

    /** A GPS fix at the point, reported by the phone's location manager 3 s after the last one. */
    static void gpsFix(double latitude, double longitude) {
        gpsFix(latitude, longitude, 8f);
    }

    /** A GPS fix of that accuracy (metres), 3 s after the last one. */
    static void gpsFix(double latitude, double longitude, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final Services SERVICES = new Services();

    /**
     * The app's services as the system runs them: a started service is created once and gets
     * each start command; one stopped (by stopService or stopSelf) is destroyed.
     */
    static final class Services {
        private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

        @SuppressWarnings("unchecked")
        void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> controller = running.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    running.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                stop(intent.getComponent().getClassName());
            }
            for (String name : running.keySet().toArray(new String[0])) {
                if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                    stop(name);
                }
            }
        }

        boolean isRunning(Class<? extends Service> type) {
            return running.containsKey(type.getName());
        }

        private void stop(String name) {
            ServiceController<? extends Service> controller = running.remove(name);
            if (controller != null) {
                controller.destroy();
            }
        }

        void stopAll() {
            for (String name : running.keySet().toArray(new String[0])) {
                stop(name);
            }
        }
    }
}
