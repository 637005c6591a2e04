package com.oblarel.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import apiserver.ApiServer;

import butterknife.internal.DebouncingOnClickListener;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.oblarel.database.Database;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.sharepreferences.HotSearchPreference;
import com.oblarel.sharepreferences.VideoGuidePreference;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the phone gives the app under Robolectric (test scope): the API server stand-in as the
 * app's server, mounted storage with free space, and an activity thread that starts a tab host's
 * activities as a device does (Robolectric's own TabHost shadow fakes the tabs; the shadows below
 * let the platform TabHost run). Tests and the runner list {@link #SHADOWS} in their @Config.
 */
public final class DeviceHost {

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

    /**
     * A broadcast still queued for a receiver that has been unregistered meanwhile is dropped, as a
     * device drops it (Robolectric would deliver it). robolectric.properties lists it for every test.
     */
    @Implements(BroadcastReceiver.class)
    public static class RegisteredReceiversOnly extends ShadowBroadcastReceiver {
        @RealObject
        BroadcastReceiver self;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (wrapper.broadcastReceiver == self) {
                    super.onReceive(context, intent, abort);
                    return;
                }
            }
        }
    }

    /** The app's singletons: they would hold an earlier test's application, so each test starts them afresh. */
    private static final Class<?>[] SINGLETONS = {UserCenter.class, Database.class, CurrentTripCenter.class,
            LocationCenter.class, HotSearchPreference.class, VideoGuidePreference.class};

    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<ActivityController<? extends Activity>>();

    private DeviceHost() {
    }

    /** Creates and shows the activity as the system would; close() ends it. */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** The same, giving its controller. */
    static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        return controller;
    }

    /**
     * Starts the API server, points the app at it and prepares the device, with the app's
     * singletons new; stop the server afterwards.
     */
    public static ApiServer start() throws Exception {
        for (Class<?> singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // ButterKnife's click debounce is one static flag, which a click at the end of an earlier test can leave off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shown.clear();
        ApiServer server = ApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("api_server", Context.MODE_PRIVATE).edit().putString("url", server.baseUrl()).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", app.getBaseContext());
        return server;
    }

    /** Runs the main thread for the given time, letting network answers arrive meanwhile. */
    public static void run(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main thread until the condition holds, while the app's requests run on their threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast() + ", last dialog: " + ShadowDialog.getLatestDialog());
            }
            run(50);
        }
    }

    /** The texts of the text views that show under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * The next start of a service of that type. Starts of other services are passed over: a sync thread of an earlier
     * test may still ask for its photos to be made.
     */
    public static Intent nextStartedService(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** What the first QR code the page embeds as a PNG data URI reads. */
    public static String qrCodeIn(String html) throws Exception {
        Matcher data = Pattern.compile("data:image/png;base64,([A-Za-z0-9+/=]+)").matcher(html);
        if (!data.find()) {
            fail("no PNG image in the page");
        }
        byte[] png = Base64.getDecoder().decode(data.group(1));
        Bitmap code = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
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
