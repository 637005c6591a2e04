/*
 * Checks that when the server store marks the current user im_banned, a typed message still
 * appears as a row in the chat but never reaches the conversation's history. setUp logs in through
 * ImTestSupport and tearDown stops it. openChat starts the chat from the support context, builds
 * the activity from the started intent and waits for the menu button, which becomes visible once
 * the chat is ready.
 */
package com.oblarel.im;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.InProcessRealtime;
import com.oblarel.CrashApplication;
import com.oblarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user the server bans from chatting sees the message but nothing leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashApplication.class)
public class ChatRulesTest {
    /**
     * A new instance is made and logged in before each test, so every test starts from a fresh
     * login.
     */
    private ImTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ImTestSupport();
        support.logIn();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private ActivityController<OblaRelChatActivity> openChat() throws Exception {
        OblaRelChatActivity.startChat(support.context, ImTestSupport.HUNTER, "陈默", "");
        Intent intent = shadowOf((Application) support.context).getNextStartedActivity();
        final ActivityController<OblaRelChatActivity> chat = Robolectric.buildActivity(OblaRelChatActivity.class, intent).setup();
        // The menu icon becomes visible once the chat has loaded, so the test types only after
        // that point.
        ImTestSupport.await("the chat", () -> chat.get().findViewById(R.id.iv_menu).getVisibility() == View.VISIBLE);
        return chat;
    }

    private static List<AVIMMessage> history() {
        // Up to 20 stored messages of the conversation the client manager has open, read from the
        // in-process realtime store.
        return InProcessRealtime.history(AVImClientManager.getInstance().getConversationId(), 20, null);
    }

    @Test
    public void aBannedUsersMessageIsShownButNotSent() throws Exception {
        // The flag is set before the chat opens, so the chat can read it while it loads.
        support.server.store().users.get(ImTestSupport.ME).put("im_banned", true);
        ActivityController<OblaRelChatActivity> chat = openChat();
        Activity activity = chat.get();
        ((EditText) activity.findViewById(R.id.edtInput)).setText("加个微信吧");
        // Running the main looper lets the typed text take effect before send is tapped.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.iv_send).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_chat);
        // One local row and an empty history: the message is shown to the sender but never leaves.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(history().isEmpty());
        // The full lifecycle is run down so the chat releases its listeners before tearDown.
        chat.pause().stop().destroy();
    }
}
