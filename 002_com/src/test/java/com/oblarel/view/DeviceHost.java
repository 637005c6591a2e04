package com.oblarel.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import apiserver.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the phone gives the app under Robolectric (test scope): the API server stand-in as the
 * app's server, mounted storage with free space, and an activity thread that starts a tab host's
 * activities as a device does (Robolectric's own TabHost shadow fakes the tabs; the shadows below
 * let the platform TabHost run). Tests and the runner list {@link #SHADOWS} in their @Config.
 */
final class DeviceHost {

    /** Lets the platform TabHost and its specs run, and answers the package manager's sandbox question. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class NoSdkSandbox extends ShadowApplicationPackageManager {
        @Implementation
        protected String getSdkSandboxPackageName() {
            return "com.android.sdksandbox";
        }
    }

    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<ActivityController<? extends Activity>>();

    private DeviceHost() {
    }

    /** Creates and shows the activity as the system would; close() ends it. */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        return controller.get();
    }

    /** Starts the API server, points the app at it and prepares the device; stop the server afterwards. */
    static ApiServer start() throws Exception {
        ApiServer server = ApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("api_server", Context.MODE_PRIVATE).edit().putString("url", server.baseUrl()).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", app.getBaseContext());
        return server;
    }

    /** Runs the main thread for the given time, letting network answers arrive meanwhile. */
    static void run(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The activity the given one started, created and shown as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = show(type, intent);
        run(200);
        return activity;
    }

    /** Finishes and destroys what was shown (with a tab host's tabs), so nothing of a test runs on in the next. */
    static void close() {
        for (ActivityController<? extends Activity> controller : shown) {
            Activity activity = controller.get();
            if (!activity.isDestroyed()) {
                activity.finish();
                controller.pause().stop().destroy();
            }
        }
        shown.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
