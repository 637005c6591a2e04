package com.oblarel.im;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.view.DeviceHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;

/**
 * What the message tests share: the API server stand-in that the app points at, the seeded
 * account signed in as the login screen does, the other side of a chat as a second LeanCloud
 * client, and waiting on the main looper for the app's answers.
 */
public final class ImTestSupport {
    public static final long ME = 1;
    public static final long HUNTER = 2;

    public final ApiServer server;
    public final Context context;

    public ImTestSupport() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = DeviceHost.start();
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (ten seconds at most). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Signs the seeded account (user 1) in through the login call and keeps it as the current user. */
    public void logIn() throws Exception {
        final String[] answer = new String[1];
        final int[] status = {-1};
        new NetUserManager(context).mobileLogin("86", "13800138000", "oblarel2017", new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {
            }

            @Override
            public void onReturnValues(String values, int requestCode, int code) {
                answer[0] = values;
                status[0] = code;
            }

            @Override
            public void onReturnBytes(byte[] values, int requestCode, int code) {
            }
        }, 0);
        await("login", () -> status[0] != -1);
        UserCenter userCenter = UserCenter.getInstance(context);
        User user = userCenter.toUser(BeanFactory.parseUserInfo(answer[0]));
        assertTrue(userCenter.login(user));
    }

    /** The other side of a chat: a client of its own, opened (again: the app closes clients it doesn't own). */
    public static AVIMClient openClient(long userId) throws Exception {
        final AVIMClient client = AVIMClient.getInstance(String.valueOf(userId));
        final boolean[] open = {false};
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                open[0] = e == null;
            }
        });
        await("client " + userId, () -> open[0]);
        return client;
    }

    /** The conversation of the client with one other member, found or created as the app does. */
    public static AVIMConversation conversationWith(AVIMClient client, long peer) throws Exception {
        final AVIMConversation[] found = new AVIMConversation[1];
        client.createConversation(Collections.singletonList(String.valueOf(peer)), null, null, false, true,
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        found[0] = conversation;
                    }
                });
        await("conversation", () -> found[0] != null);
        return found[0];
    }

    public static void send(AVIMConversation conversation, AVIMMessage message) throws Exception {
        final boolean[] sent = {false};
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                sent[0] = e == null;
            }
        });
        await("send", () -> sent[0]);
    }
}
