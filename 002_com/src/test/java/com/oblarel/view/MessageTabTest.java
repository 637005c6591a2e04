/*
 * Logs a user in through ImTestSupport, has another client send that user one text, then opens
 * MessageFragmentActivity. It checks the chat row, the two notification counts and the tab badge
 * values posted on RxBus. Tapping the row must start OblaRelChatActivity with the sender's id and
 * the conversation id. The chat is built from that intent, waits for its one message and is torn
 * down. The row's unread count must then clear and the badge must drop by one. Before each test
 * support is created and logged in, and after it support is stopped.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.im.ImTestSupport;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.im.base.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import android.support.v7.widget.RecyclerView;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message tab of the tab host: notification counts and the user's chats with their unread
 * counts; opening a chat reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashApplication.class)
public class MessageTabTest {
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

    /**
     * Returns the text only while the view is VISIBLE and the empty string otherwise, so a hidden
     * label reads as empty whatever text it still holds.
     */
    private static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void listsNotificationsAndChatsWithUnreadCountsAndOpeningAChatReadsIt() throws Exception {
        AVIMConversation fromHunter = ImTestSupport.conversationWith(ImTestSupport.openClient(ImTestSupport.HUNTER),
                ImTestSupport.ME);
        AVIMTextMessage text = new AVIMTextMessage();
        text.setText("周六早上七点见");
        ImTestSupport.send(fromHunter, text);
        final List<Integer> tabBadge = new ArrayList<>();
        // Subscribes before the tab is built, so every MessageUnreadCount posted while the tab
        // loads is collected; only the last value is asserted.
        Subscription badge = RxBus.getInstance().toObservable().subscribe(o -> {
            if (o instanceof MessageFragment.MessageUnreadCount) {
                tabBadge.add(((MessageFragment.MessageUnreadCount) o).count);
            }
        });

        ActivityController<MessageFragmentActivity> tab = Robolectric.buildActivity(MessageFragmentActivity.class).setup();
        final View root = tab.get().findViewById(R.id.fl_message);
        final ListView chats = (ListView) root.findViewById(R.id.lvConversations);
        // Waits until there is exactly one chat row and the notification count is visible and
        // non-empty.
        ImTestSupport.await("the chats", () -> chats.getAdapter().getCount() == 1
                && !text(root, R.id.tvNotificationCount).isEmpty());
        View row = chats.getAdapter().getView(0, null, chats);
        assertEquals("陈默", text(row, R.id.tvName));
        assertEquals("周六早上七点见", text(row, R.id.tvLastMessage));
        assertEquals("1", text(row, R.id.tvUnreadCount));
        assertEquals("4", text(root, R.id.tvNotificationCount));
        assertEquals("2", text(root, R.id.tvFriendNotificationCount));
        // The badge value 5 matches the 4 notifications plus the 1 unread message; after the chat
        // is read it is expected to fall to 4.
        assertEquals(5, (int) tabBadge.get(tabBadge.size() - 1));

        shadowOf(chats).performItemClick(0);
        Intent open = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(OblaRelChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ImTestSupport.HUNTER, open.getLongExtra("INTENT_PARAM_USER_ID", -1));
        assertEquals(fromHunter.getConversationId(), open.getStringExtra("conv_id"));
        ActivityController<OblaRelChatActivity> chat = Robolectric.buildActivity(OblaRelChatActivity.class, open).setup();
        final RecyclerView messages = (RecyclerView) chat.get().findViewById(R.id.recycler_view_chat);
        ImTestSupport.await("the chat's history", () -> messages.getAdapter() != null
                && messages.getAdapter().getItemCount() == 1);
        // The chat is destroyed before the wait below, which rebuilds the row view on each poll
        // because a view read earlier keeps its old text.
        chat.pause().stop().destroy();

        ImTestSupport.await("the chat read", () -> {
            View first = chats.getAdapter().getView(0, null, chats);
            return text(first, R.id.tvUnreadCount).isEmpty();
        });
        assertEquals(4, (int) tabBadge.get(tabBadge.size() - 1));
        // Unsubscribed so the RxBus listener does not outlive the test.
        badge.unsubscribe();
        tab.pause().stop().destroy();
    }
}
