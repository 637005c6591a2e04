/*
 * Exercises the app's chat-message handling with two LeanCloud clients in one process. setUp signs
 * user 1 in, turns the "im_service" preference on, clears stored unread counts and opens user 1's
 * client as the app does, then has user 2's client find or create a one-to-one conversation with
 * user 1. Each test sends through that conversation and idles the main looper so the app's
 * receiving callbacks run, then reads what was posted through the shadow NotificationManager. The
 * order in setUp matters: the signed-in user and user 1's client must exist before user 2 sends
 * anything.
 */
package com.oblarel.im;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.oblarel.CrashApplication;
import com.oblarel.im.message.BTIMRiskTipMessage;
import com.oblarel.sharepreferences.IMUnReadMessagePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat messages that arrive while no chat is open: the default handler notifies per sender with a
 * running count, and the tap opens the chat; risk tips and deliveries to other clients are not
 * notified.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashApplication.class)
public class IncomingMessageTest {
    /**
     * Holds the server and the application context; the server is stopped in tearDown after every
     * test.
     */
    private ImTestSupport support;
    private ShadowNotificationManager notifications;
    /**
     * User 2's conversation with user 1; every message hunterSays sends goes through it.
     */
    private AVIMConversation fromHunter;

    @Before
    public void setUp() throws Exception {
        support = new ImTestSupport();
        support.logIn();
        // commit writes synchronously, so the flag is stored before user 1's client is opened and
        // messages start to arrive.
        support.context.getSharedPreferences("application", Context.MODE_PRIVATE).edit().putBoolean("im_service", true).commit();
        // Unread counts live in a shared preference, so without clearing, counts left by an
        // earlier test would change the "[2 new]" text and the final zero check.
        IMUnReadMessagePreference.getInstance(support.context).clearAll();
        notifications = shadowOf((NotificationManager) support.context.getSystemService(Context.NOTIFICATION_SERVICE));
        // As MainActivity does at start for the signed-in user.
        ChatUtils.initClient(String.valueOf(ImTestSupport.ME));
        // Runs what initClient posted to the main looper, so user 1's client is opened before user
        // 2's client connects and sends.
        ShadowLooper.idleMainLooper();
        // The createConversation call inside asks for a non-transient, unique conversation, so
        // repeated runs reuse the one conversation between users 2 and 1.
        fromHunter = ImTestSupport.conversationWith(ImTestSupport.openClient(ImTestSupport.HUNTER), ImTestSupport.ME);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * The "from_user_name" attribute travels with the message; the notification title and the chat
     * intent's extra are both checked against it.
     */
    private void hunterSays(String text) throws Exception {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        message.setAttrs(Collections.<String, Object>singletonMap("from_user_name", "陈默"));
        ImTestSupport.send(fromHunter, message);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Two messages from the same sender must merge into one notification whose text carries the
     * count and the latest message: "[2 new] 周六见", not the first "在吗".
     */
    @Test
    public void eachSenderGetsOneNotificationWithACountWhoseTapOpensTheChat() throws Exception {
        hunterSays("在吗");
        hunterSays("周六见");
        assertEquals(1, notifications.getAllNotifications().size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("陈默", shadowOf(shown).getContentTitle().toString());
        assertEquals("[2 new] 周六见", shadowOf(shown).getContentText().toString());

        shown.contentIntent.send();
        final Intent[] opened = new Intent[1];
        // The assignment inside the lambda keeps the intent, because getNextStartedActivity
        // removes it from the queue once read; the loop also gives the pending intent's start time
        // to reach the looper.
        ImTestSupport.await("the chat", () -> (opened[0] = shadowOf((Application) support.context).getNextStartedActivity()) != null);
        assertEquals(OblaRelChatActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(ImTestSupport.HUNTER, opened[0].getLongExtra("INTENT_PARAM_USER_ID", -1));
        assertEquals("陈默", opened[0].getStringExtra("from_user_name"));
    }

    @Test
    public void riskTipsAndOtherClientsAreNotNotified() throws Exception {
        BTIMRiskTipMessage tip = new BTIMRiskTipMessage();
        tip.setText("请勿在平台外交易");
        ImTestSupport.send(fromHunter, tip);
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications.getAllNotifications().size());

        // A third user's client in this process gets the message too; the handler closes it, as it
        // isn't the signed-in user's.
        AVIMClient third = ImTestSupport.openClient(3);
        // openClient looks up user 2's client by id and opens it again, then a conversation
        // between users 2 and 3 is made, so the next message is delivered only to user 3's client.
        AVIMConversation group = ImTestSupport.conversationWith(ImTestSupport.openClient(ImTestSupport.HUNTER), 3);
        AVIMTextMessage toThird = new AVIMTextMessage();
        toThird.setText("你好");
        ImTestSupport.send(group, toThird);
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications.getAllNotifications().size());
        // A request on user 3's client only fails once that client is closed; if it stayed open
        // the callback would get a null exception and the wait would time out.
        final AVIMException[] closed = new AVIMException[1];
        third.createConversation(Collections.singletonList("2"), null, null, false, true,
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        closed[0] = e;
                    }
                });
        ImTestSupport.await("the closed client's answer", () -> closed[0] != null);
        // Unread counts are keyed by the sender's id; neither the risk tip nor the message to user
        // 3 may raise the count for user 2.
        assertEquals(0, IMUnReadMessagePreference.getInstance(support.context).getUnreadCount("2"));
    }
}
