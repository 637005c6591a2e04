package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The me and login tests on DeviceHost: showing screens, logging in, waiting for answers. */
public final class MeTestSupport {

    private MeTestSupport() {
    }

    /** Creates and shows an activity; stop() ends it. */
    static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        return DeviceHost.controller(type, intent);
    }

    /** The activity the given one started, shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent).get();
    }

    /** Ends what was shown and stops the server. */
    static void stop(ApiServer server) throws Exception {
        DeviceHost.close();
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        DeviceHost.waitFor(condition);
    }

    /** Logs a seeded account in through the app's own login request and user center. */
    public static User login(String mobile, String password) throws Exception {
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
        return show(type, intent).get();
    }
}
