package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The me and login tests on DeviceHost: a fresh user center, logging in, waiting for answers. */
final class MeTestSupport {

    private MeTestSupport() {
    }

    /** DeviceHost's start with no user center or database left from an earlier test. */
    static ApiServer start() throws Exception {
        for (Class<?> type : new Class<?>[]{UserCenter.class, com.oblarel.database.Database.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return DeviceHost.start();
    }

    /** Runs the main thread until the condition holds, while the app's requests run on their threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                        + ", last dialog: " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
            }
            DeviceHost.run(50);
        }
    }

    /** Logs a seeded account in through the app's own login request and user center. */
    static User login(String mobile, String password) throws Exception {
        final String[] body = new String[1];
        Context app = RuntimeEnvironment.getApplication();
        new NetUserManager(app).mobileLogin("86", mobile, password, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {
            }

            @Override
            public void onReturnBytes(byte[] data, int requestCode, int statusCode) {
            }

            @Override
            public void onReturnValues(String values, int requestCode, int statusCode) {
                body[0] = values;
            }
        }, 1);
        waitFor(() -> body[0] != null);
        UserCenter userCenter = UserCenter.getInstance(app);
        userCenter.login(userCenter.toUser(BeanFactory.parseUserInfo(body[0])));
        return userCenter.getUser();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The activity the given one started for a result, created and shown. */
    static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
