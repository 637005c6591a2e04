package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.datacenter.UserCenter;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the spot, destination and trip tests share on DeviceHost: a login through the app's own
 * login call, waiting for answers, and the texts a screen shows.
 */
final class SpotsTestSupport {

    private SpotsTestSupport() {
    }

    static ApiServer startServer() throws Exception {
        return DeviceHost.start();
    }

    /** Ends the screens the test showed, and the server. */
    static void stop(ApiServer server) {
        DeviceHost.close();
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive on okhttp's threads). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Gives a request the app may have sent time to arrive and be answered. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** Logs the seeded account in the way the phone login screen does. */
    static void login() throws Exception {
        MeTestSupport.login("13800138000", "oblarel2017");
        assertTrue(UserCenter.getInstance(RuntimeEnvironment.getApplication()).getUserId() != -1);
    }

    /** Creates and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        T activity = DeviceHost.show((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The intent the activity started last. */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the first shown view under root whose tag passes the test. */
    static void clickTagged(View root, java.util.function.Predicate<Object> tag) {
        clickTagged(root, 0, tag);
    }

    /** The same with the tag under a key (0: the plain tag). */
    static void clickTagged(View root, int key, java.util.function.Predicate<Object> tag) {
        View view = findTagged(root, key, tag);
        assertTrue("no view with such a tag", view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findTagged(View view, int key, java.util.function.Predicate<Object> tag) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        Object value = key == 0 ? view.getTag() : view.getTag(key);
        if (value != null && tag.test(value)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), key, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row (as its adapter makes it) of the first list under root showing the text. */
    static void clickRow(View root, String text) {
        View row = findRow(root, text);
        assertTrue("no row shows " + text, row != null);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findRow(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.AbsListView && ((android.widget.AbsListView) view).getAdapter() != null) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    return row;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views under the view, list rows included. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    static String allText(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            if (list.getAdapter() != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    collect(list.getAdapter().getView(i, null, list), texts);
                }
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
