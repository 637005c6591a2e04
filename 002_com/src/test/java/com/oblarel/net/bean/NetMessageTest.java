/*
 * Checks how NetMessage.getIntent turns a notification's type code and attached data into an
 * explicit Intent, or into null when there is nothing to open. Each test builds a message through
 * the message helper, sets only the fields its type reads, and calls getIntent with the
 * Robolectric application context. The assertions compare the target class name and the extras the
 * target screen receives. Some cases are also checked a second time after one field changes, to
 * show that the same code can lead nowhere.
 */
package com.oblarel.net.bean;

import android.content.Context;
import android.content.Intent;

import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.view.BrowseTripActivity;
import com.oblarel.view.UnreadMessageActivity;
import com.oblarel.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Where a notification's server type code leads (NetMessage.getIntent), and the codes that lead
 * nowhere.
 */
@RunWith(RobolectricTestRunner.class)
public class NetMessageTest {
    /**
     * The Robolectric application is enough to build explicit intents; nothing is started.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every message gets a sender with id 2, so the chat branch has a user id and name to copy
     * into its extras.
     */
    private static NetMessage message(int type) {
        NetMessage message = new NetMessage();
        message.type = type;
        message.fromUser = new NetUser();
        message.fromUser.id = 2;
        message.fromUser.name = "陈默";
        return message;
    }

    @Test
    public void aPrivateMessageOpensTheChatOnlyWhileUnread() {
        // has_readed starts false, so this first call must give the chat for the sender.
        NetMessage letter = message(16);
        letter.privateMessage = new NetPrivateMessage();
        Intent chat = letter.getIntent(context);
        assertEquals(OblaRelChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getLongExtra("INTENT_PARAM_USER_ID", -1));
        assertEquals("陈默", chat.getStringExtra("from_user_name"));

        // The same letter, once marked read, gives no intent at all.
        letter.privateMessage.has_readed = true;
        assertNull(letter.getIntent(context));
    }

    @Test
    public void aTripUpdateOpensTheTrackOfItsTrip() {
        NetMessage update = message(9);
        update.netTrip = new NetTrip();
        update.netTrip.id = 9101;
        update.nettrack = new NetTrack();
        // The trip and the track carry different trip ids, 9101 and 9102, so the 9102 expected
        // below proves the trip id is taken from the track.
        update.nettrack.tripId = 9102;
        update.nettrack.id = 77;
        Intent trip = update.getIntent(context);
        assertEquals(BrowseTripActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(9102, trip.getLongExtra("tripId", 0));
        assertEquals(77, trip.getLongExtra("trackId", 0));
    }

    @Test
    public void storiesOpenTheirPageAndSpotsTheMessagePage() {
        NetMessage story = message(25);
        // The literal text "null" is treated like a missing link and gives no intent.
        story.url = "null";
        assertNull(story.getIntent(context));
        story.url = "http://web.app.example/story/1/";
        Intent page = story.getIntent(context);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(story.url, page.getStringExtra("url"));

        // Type 45 needs nothing beyond the sender; it opens the message page of
        // UnreadMessageActivity.
        Intent spots = message(45).getIntent(context);
        assertEquals(UnreadMessageActivity.class.getName(), spots.getComponent().getClassName());
        assertEquals("current_page_message", spots.getStringExtra("current_page"));
    }

    @Test
    public void codesWithoutAScreenGiveNoIntent() {
        // These codes give null even though a sender is set.
        assertNull(message(6).getIntent(context));
        assertNull(message(20).getIntent(context));
    }
}
