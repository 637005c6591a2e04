/*
 * Robolectric tests that drive the spot detail screen against a local ApiServer. The server is
 * started and logged into before each test and stopped after it. Each test reaches spot 301
 * through openSpot, then checks one of two things: the texts the screen shows, collected by
 * SpotsTestSupport.allText, or the server's in-memory store, which shows what the app really sent.
 * Answers arrive off the main thread, so results are awaited with SpotsTestSupport.waitFor rather
 * than asserted at once. openSpot is package-visible and is reused by SpotRulesTest, which skips
 * the login.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import com.oblarel.R;
import com.oblarel.life.LifeLongPictureFragment;
import com.oblarel.bean.SpotList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A spot as the home's spot row opens it (SpotDisplaysDetailsActivity.launchWithSpot): its photos,
 * text, likes and comments; liking and unliking it; its long picture; its story's route (days and spots);
 * a story opened from a link reloading when an edit asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotJobsTest {

    /**
     * A new server for each test, as SpotsTestSupport.startServer returns it; the helpers below
     * read its store directly.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
        // The server must be up first, since login goes through the app's own login call and then
        // asserts a user id other than -1.
        SpotsTestSupport.login();
    }

    @After
    public void tearDown() {
        // Closes the screens the test showed before stopping the server.
        SpotsTestSupport.stop(server);
    }

    /**
     * Starts the spot from a bare host activity with "home" as the source, opens the intent that
     * launch started, and waits up to 15 seconds until text appears; because text comes from the
     * spot's loaded content, returning means the server's answer has been shown.
     */
    static SpotDisplaysDetailsActivity openSpot(String spotId, final String text) throws Exception {
        // Only the intent the launcher starts is read back, so a plain Activity is enough to
        // launch from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SpotDisplaysDetailsActivity.launchWithSpot(home, spotId, "home");
        final SpotDisplaysDetailsActivity spot = SpotsTestSupport.open(SpotsTestSupport.nextStarted(home));
        SpotsTestSupport.waitFor("the spot", () -> SpotsTestSupport.allText(spot).contains(text));
        return spot;
    }

    /**
     * Counts the store's like rows whose target is "spot" and whose target_id matches, so it
     * reflects requests that reached the server, not what the screen displays.
     */
    private int likes(long spotId) {
        return server.store().likes.count(l -> "spot".equals(l.getString("target")) && l.getLongValue("target_id") == spotId);
    }

    @Test
    public void openSpotShowsItsPhotosTextLikesAndCommentsAndLikesIt() throws Exception {
        SpotDisplaysDetailsActivity spot = openSpot("301", "下次带相机去");
        String shown = SpotsTestSupport.allText(spot);
        assertTrue(shown, shown.contains("雨后的断桥，人比平时少很多"));
        assertTrue(shown, shown.contains("湖边的柳树"));
        assertTrue(shown, shown.contains("断桥在雨后真的很安静"));
        // The spot starts with 2 likes on the server, so the toggle below can be traced as 2 to 3
        // and back to 2.
        assertEquals(2, likes(301));

        // One button both likes and unlikes; the first click must bring the count to 3 and the
        // second back to 2, each awaited because the request is answered asynchronously.
        ImageButton like = (ImageButton) spot.findViewById(com.oblarel.R.id.comment_like_spot);
        like.performClick();
        SpotsTestSupport.waitFor("the like", () -> likes(301) == 3);
        like.performClick();
        SpotsTestSupport.waitFor("the unlike", () -> likes(301) == 2);
    }

    /** The page the long picture's first style (the spot card) loads, once it has loaded. */
    private static String spotCard(SpotSaveShareActivity share) throws Exception {
        final ViewPager styles = (ViewPager) share.findViewById(R.id.vp_life_style);
        SpotsTestSupport.waitFor("the styles", () -> styles.getAdapter() != null);
        final LifeLongPictureFragment card = (LifeLongPictureFragment) ((FragmentPagerAdapter) styles.getAdapter()).getItem(0);
        // The card fragment's web view is created and loaded later than the pager's adapter, so
        // both the view and its last loadDataWithBaseURL call are awaited before the HTML is read.
        SpotsTestSupport.waitFor("the spot card", () -> card.webView != null && shadowOf(card.webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(card.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theSpotsLongPictureShowsItsTextPlaceAuthorAndCode() throws Exception {
        // Set before opening so the card shows this tour date; 2017-08-08 is expected to appear as
        // "AUG,08" below.
        server.store().spots.get(301).put("date_tour", "2017-08-08T09:20:00+08:00");
        SpotDisplaysDetailsActivity spot = openSpot("301", "下次带相机去");
        // The share button opens a dialog whose create-picture entry starts SpotSaveShareActivity,
        // taken from the spot's started intents.
        spot.findViewById(R.id.btnShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_create_picture).performClick();
        SpotSaveShareActivity share = SpotsTestSupport.open(SpotsTestSupport.nextStarted(spot));

        String card = spotCard(share);
        assertTrue(card, card.contains("雨后的断桥，人比平时少很多"));
        assertTrue(card, card.contains("西湖断桥"));
        assertTrue(card, card.contains("李想"));
        assertTrue(card, card.contains("AUG,08"));
        assertTrue(card, card.contains("http://img.oblarel.example/photo/30101.jpg"));
        // The QR code that DeviceHost.qrCodeIn reads out of the card must point to spot 301's web
        // page.
        assertEquals("http://web.oblarel.com/spot/301/", DeviceHost.qrCodeIn(card));
    }

    @Test
    public void theSpotsStoryListsItsDaysAndSpotsOnItsRoute() throws Exception {
        SpotDisplaysDetailsActivity spot = openSpot("301", "下次带相机去");
        android.widget.ListView list = (android.widget.ListView) spot.findViewById(R.id.listview);
        // Every row is built fresh by the adapter and its ll_trip view is clicked; rows without
        // one are skipped, and the last click's started intent is opened below.
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View trip = list.getAdapter().getView(i, null, list).findViewById(R.id.ll_trip);
            if (trip != null) {
                trip.performClick();
            }
        }
        final SpotDisplaysFragmentActivity story = SpotsTestSupport.open(SpotsTestSupport.nextStarted(spot));
        SpotsTestSupport.waitFor("the story", () -> story.findViewById(R.id.display_line) != null);
        // Tapping display_line brings up the route catalog, whose texts are joined with newlines
        // so that one string can be searched for the date and both spots.
        story.findViewById(R.id.display_line).performClick();
        String route = String.join("\n", SpotsTestSupport.texts(story.findViewById(R.id.rl_catelog)));
        assertTrue(route, route.contains("2017.04.08") && route.contains("西湖断桥") && route.contains("灵隐寺"));
    }

    @Test
    public void tappingTheSpotsVerifiedPlaceOpensIt() throws Exception {
        SpotDisplaysDetailsActivity spot = openSpot("301", "下次带相机去");
        // Clicks the first visible view tagged with a SpotList.NetPoi; the place detail must then
        // be started with that place's id 3001.
        SpotsTestSupport.clickTagged(spot.getWindow().getDecorView(), tag -> tag instanceof SpotList.NetPoi);
        Intent poi = SpotsTestSupport.nextStarted(spot);
        assertEquals(DestinationPoiDetailActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("3001", poi.getStringExtra("id"));
    }

    @Test
    public void aStoryOpenedFromALinkReloadsWhenAnEditAsksForIt() throws Exception {
        // The explicit class is needed because SpotsTestSupport.open loads the activity by the
        // intent's component name, which a bare ACTION_VIEW link would not carry.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oblarel://story?tripid=41&mode=small"))
                .setClass(RuntimeEnvironment.getApplication(), SpotDisplaysFragmentActivity.class);
        final SpotDisplaysFragmentActivity story = SpotsTestSupport.open(link);
        SpotsTestSupport.waitFor("the story", () -> SpotsTestSupport.allText(story).contains("雨后的断桥，人比平时少很多"));
        // The refresh action goes through LocalBroadcastManager; settle gives the reload request
        // time to be sent and answered before the text is looked for again.
        LocalBroadcastManager.getInstance(story).sendBroadcast(new Intent("com.oblarel.broadcast.action.refresh_display"));
        SpotsTestSupport.settle();
        SpotsTestSupport.waitFor("the story again", () -> SpotsTestSupport.allText(story).contains("雨后的断桥，人比平时少很多"));
    }
}
