/*
 * Checks which row type the discovery feed gives a feed, from its category and the number of cover
 * pictures. It also logs in as a seeded account with a token from the local server, then drives
 * the event choice screen. It checks single choice, choice removed by a second tap, and the story
 * screen's intent extras.
 */
package com.oblarel.view.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.life.LifeStoryActivity;
import com.oblarel.net.bean.NetFeed;
import com.oblarel.view.DeviceHost;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the discovery feed and the event choice rest on. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryRulesTest {

    /**
     * Builds a feed with only the category and the given number of cover addresses, since these
     * are all the row type reads here.
     */
    private static NetFeed feed(String category, int covers) {
        NetFeed feed = new NetFeed();
        feed.category = category;
        feed.spot = new NetFeed.Spot();
        for (int i = 0; i < covers; i++) {
            feed.spot.covers.add("http://img.example/" + i + ".jpg");
        }
        return feed;
    }

    @Test
    public void feedRowsFollowTheCategoryAndTheStorysPictures() {
        assertEquals(DiscoveryViewModel.FeedType.FEED_TYPE_SPOT_WITHOUT_PHOTO, new DiscoveryViewModel.FeedType(feed("spot", 0)).getType());
        assertEquals(DiscoveryViewModel.FeedType.FEED_TYPE_SPOT_WITH_ONE_PHOTO, new DiscoveryViewModel.FeedType(feed("spot", 1)).getType());
        assertEquals(DiscoveryViewModel.FeedType.FEED_TYPE_SPOT_WITH_MULTI_PHOTO, new DiscoveryViewModel.FeedType(feed("spot", 3)).getType());
        assertEquals(DiscoveryViewModel.FeedType.FEED_TYPE_PRODUCT, new DiscoveryViewModel.FeedType(feed("published_product", 0)).getType());
        // A shared product takes the plain spot row and not the product row. Spots are split by
        // cover count: 0, 1, and more than one (here 3).
        assertEquals(DiscoveryViewModel.FeedType.FEED_TYPE_SPOT, new DiscoveryViewModel.FeedType(feed("share_product", 0)).getType());
    }

    @Test
    public void choosingAnEventOffersTheNextStepWhichOpensAStoryAboutIt() throws Exception {
        ApiServer server = DeviceHost.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Logs in as the seeded user at index 1 with an access token the server itself issued,
            // so the screen's requests are answered as that account.
            JSONObject account = server.store().users.get(1);
            User user = new User();
            user.netId = 1;
            user.account = account.getString("mobile");
            user.cookie = server.store().issueToken(account).getString("access_token");
            user.isUsing = true;
            UserCenter.getInstance(app).login(user);

            ChooseEventActivity choose = Robolectric.buildActivity(ChooseEventActivity.class).setup().get();
            RecyclerView events = (RecyclerView) choose.findViewById(R.id.recycler_view);
            // Three events are listed for this account.
            DeviceHost.waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 3);
            assertTrue(DeviceHost.texts(events).contains("京味小吃一日游"));
            View next = choose.findViewById(R.id.tvRightButton);

            // A second tap on the chosen event takes the choice back.
            events.findViewHolderForAdapterPosition(0).itemView.performClick();
            DeviceHost.run(100);
            assertEquals(View.VISIBLE, next.getVisibility());
            events.findViewHolderForAdapterPosition(0).itemView.performClick();
            DeviceHost.run(100);
            assertEquals(View.GONE, next.getVisibility());
            // With nothing chosen the next button is hidden, and a click on it starts no screen.
            next.performClick();
            assertTrue(shadowOf(choose).getNextStartedActivity() == null);

            events.findViewHolderForAdapterPosition(1).itemView.performClick();
            DeviceHost.run(100);
            assertTrue(events.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_event_check).isSelected());
            // Choice is single: choosing the second event clears the first one's check.
            assertFalse(events.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_event_check).isSelected());
            next.performClick();
            Intent story = shadowOf(choose).getNextStartedActivity();
            assertEquals(LifeStoryActivity.class.getName(), story.getComponent().getClassName());
            assertEquals("1", story.getStringExtra("product_type"));
            // Both extras go as strings: the chosen event's type "1" and its id "104".
            assertEquals("104", story.getStringExtra("cityhunter_id"));
        } finally {
            // Stopped in finally, so a failed assertion still shuts the server down.
            server.stop();
        }
    }
}
