/*
 * Sends pushes through PushManager and checks their result while the app counts as running. The
 * setup logs in, sets OblaRelActivity.active, starts push work and waits until the server's
 * device_tokens table holds this device's channel id. Only then can pushes be delivered. A push
 * with a message and a user_id must post one notification, titled with the app name; sending its
 * content intent must open that user's page. When the letters with the sender are already open, a
 * push for a letter already on the server must refresh that list instead, and post nothing.
 */
package com.oblarel.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.im.ImTestSupport;
import com.oblarel.view.OblaRelActivity;
import com.oblarel.view.PrivateMessageActivity;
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
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push that arrives while the app runs shows a notification whose tap opens the screen it names;
 * while the letters with its sender are open, it goes to that screen instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashApplication.class)
public class PushTest {
    private ImTestSupport support;
    /**
     * Records every notification the app posts, so the tests can count them and read their title
     * and text.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        support = new ImTestSupport();
        support.logIn();
        OblaRelActivity.active = true;
        notifications = shadowOf((NotificationManager) support.context.getSystemService(Context.NOTIFICATION_SERVICE));
        // As OblaRelActivity.registerPush starts the push work; the binding reaches the server.
        PushManager.startWork(support.context, 1, "push-access-token");
        // Waiting for the binding keeps a push from being delivered before the server knows this
        // device's channel id.
        ImTestSupport.await("the device bound", () -> support.server.store().table("device_tokens").first(t ->
                t.getString("token").equals(OblaRelPushMessageReceiver.getChannelId(support.context))) != null);
    }

    @After
    public void tearDown() {
        OblaRelActivity.active = false;
        support.stop();
    }

    @Test
    public void aPushShowsANotificationThatOpensTheScreenItNames() throws Exception {
        JSONObject push = new JSONObject();
        push.put("msg", "苏晴 关注了你");
        push.put("user_id", 3);
        // The payload is a JSON string, and the assertion requires the delivery to report success.
        assertTrue(PushManager.deliverMessage(support.context, push.toJSONString(), null));
        ImTestSupport.await("the notification", () -> notifications.getAllNotifications().size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);
        // The title is the app name; the text is the push's msg, unchanged.
        assertEquals(support.context.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals("苏晴 关注了你", shadowOf(shown).getContentText().toString());

        // Firing the PendingIntent plays the user's tap on the notification.
        shown.contentIntent.send();
        final ShadowApplication app = shadowOf((Application) support.context);
        final Intent[] opened = new Intent[1];
        ImTestSupport.await("the user's page", () -> (opened[0] = app.getNextStartedActivity()) != null);
        assertEquals(UserInfoActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(UserInfoActivity.buildIntent(support.context, 3).getExtras().toString(), opened[0].getExtras().toString());
    }

    @Test
    public void aLetterFromTheOpenConversationGoesToItWithoutANotification() throws Exception {
        // Opens the letters with the sender that the coming push names, so the push matches the
        // open conversation.
        Intent letters = new Intent(support.context, PrivateMessageActivity.class).putExtra("user_id", ImTestSupport.HUNTER)
                .putExtra("user_name", "陈默");
        ActivityController<PrivateMessageActivity> screen = Robolectric.buildActivity(PrivateMessageActivity.class, letters).setup();
        // Waits for the first load to finish, so the new letter is not picked up by that load
        // instead of by the push.
        ImTestSupport.await("the letters", () -> !PrivateMessageActivity.loading);
        JSONObject letter = new JSONObject();
        letter.put("id", 103);
        letter.put("from_user_id", ImTestSupport.HUNTER);
        letter.put("to_user_id", ImTestSupport.ME);
        letter.put("content", "好的，周六见");
        letter.put("created", System.currentTimeMillis());
        // The letter is stored on the server before the push, so the refresh the push causes can
        // find it.
        support.server.store().messages.insert(letter);

        JSONObject push = new JSONObject();
        // The msg is built from the same string resource that private-message notifications use.
        push.put("msg", support.context.getString(R.string.message_NotificationPrivateMessage, "陈默"));
        push.put("id", 103);
        assertTrue(PushManager.deliverMessage(support.context, push.toJSONString(), null));
        final ListView list = (ListView) screen.get().findViewById(R.id.chatting_history_lv);
        // Two letters, the earlier one plus letter 103, besides any header views.
        ImTestSupport.await("the new letter", () -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount());
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(0, shown.size());
        screen.pause().stop().destroy();
    }
}
