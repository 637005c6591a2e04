/*
 * Checks the app's reaction to a tapped notification, delivered as a broadcast carrying a
 * notification id. This happens while the user from ImTestSupport is logged in and
 * OblaRelActivity.active is set. The tap helper sends the broadcast and then polls for two things:
 * the next activity the application started, and the read flag of that notification in the local
 * server's store. The single test taps three seeded notifications in turn and checks the screen,
 * and the extras, that each one opens.
 */
package com.oblarel.receiver;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.im.ImTestSupport;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.view.OblaRelActivity;
import com.oblarel.view.TripCommentsActivity;
import com.oblarel.view.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped notification, while the app runs, opens what it points to and is marked read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashApplication.class)
public class NotificationRoutingTest {
    /**
     * Owns the local server and the logged-in session; it is stopped after each test.
     */
    private ImTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ImTestSupport();
        support.logIn();
        // A static flag, so tearDown must reset it or later tests in the same JVM would see the
        // app as running.
        OblaRelActivity.active = true;
    }

    @After
    public void tearDown() {
        OblaRelActivity.active = false;
        support.stop();
    }

    private Intent tap(final long notificationId) throws Exception {
        Intent tap = new Intent("com.breadtravel.receiver.MESSAGE");
        tap.putExtra("notificaionId", notificationId);
        support.context.sendBroadcast(tap);
        final ShadowApplication app = shadowOf((Application) support.context);
        // A one-element array lets the lambda hand back the intent, since lambdas capture only
        // effectively final locals.
        final Intent[] opened = new Intent[1];
        ImTestSupport.await("the screen of notification " + notificationId, () -> {
            opened[0] = app.getNextStartedActivity();
            return opened[0] != null;
        });
        // The screen can be started before the read flag reaches the server, so the flag is polled
        // on its own.
        ImTestSupport.await("notification " + notificationId + " read",
                () -> support.server.store().notifications.get(notificationId).getBooleanValue("read"));
        return opened[0];
    }

    @Test
    public void opensTheTripCommentsTheUserOrTheChatItPointsTo() throws Exception {
        Intent comments = tap(101);
        assertEquals(TripCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(9101, comments.getLongExtra("tripId", 0));
        // Builds the real comments screen from the routed intent, to show that the extras are
        // enough to load trip 9101's comments.
        ActivityController<TripCommentsActivity> screen = Robolectric.buildActivity(TripCommentsActivity.class, comments).setup();
        final ListView list = (ListView) screen.get().findViewById(R.id.lvTripComments);
        // The adapter count includes header and footer views, so this waits for exactly two
        // comments.
        ImTestSupport.await("the trip's comments", () -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount()
                + list.getFooterViewsCount());
        // The first row after the headers is the first comment; its text is the author, a colon
        // and a space, then the comment.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        String comment = ((TextView) first.findViewById(R.id.tvComment)).getText().toString();
        assertTrue(comment, comment.startsWith("李想: ") && comment.endsWith("胡同的照片拍得真好"));
        // The screen is torn down before the next tap, so its lifecycle does not overlap the next
        // screen.
        screen.pause().stop().destroy();

        Intent user = tap(102);
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        // Comparing the extras' string form with buildIntent for user 3 checks every extra without
        // naming the keys.
        assertEquals(UserInfoActivity.buildIntent(support.context, 3).getExtras().toString(), user.getExtras().toString());

        Intent chat = tap(103);
        assertEquals(OblaRelChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ImTestSupport.HUNTER, chat.getLongExtra("INTENT_PARAM_USER_ID", -1));
    }
}
