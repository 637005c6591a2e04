/*
 * Each test starts the server and logs in before it runs, and stops the server after, through
 * SpotsTestSupport. openPhoto walks from trip 9101's list to the photo page. The test then draws
 * that page onto a recording canvas, moves the pager while checking the caption, and likes the
 * current photo while polling the store.
 */
package com.oblarel.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A trip's photos full screen: a photo of BrowseTripActivity opens BrowseModeActivity at it, drawn
 * with its day, time, place and buttons; the pager pages through the trip's photos with their texts,
 * and a photo is liked.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
        SpotsTestSupport.login();
    }

    @After
    public void tearDown() {
        SpotsTestSupport.stop(server);
    }

    /**
     * Waits for a known caption on the trip page and selects list position 1. It then clicks the
     * view whose tag_third tag equals the waypoint id and opens the activity that click started,
     * returning once the photo page's caption has text.
     */
    static BrowseModeActivity openPhoto(long waypointId) throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), BrowseTripActivity.class);
        push.putExtra("tripId", 9101L);
        final BrowseTripActivity trip = SpotsTestSupport.open(push);
        SpotsTestSupport.waitFor("the trip", () -> SpotsTestSupport.allText(trip).contains("四季民福的烤鸭"));
        ((ListView) trip.findViewById(R.id.lvTracks)).setSelection(1);
        SpotsTestSupport.settle();
        // The tag is compared as a boxed Long, so a tag stored as an Integer with the same value
        // would not match.
        SpotsTestSupport.clickTagged(trip.getWindow().getDecorView(), R.id.tag_third, tag -> Long.valueOf(waypointId).equals(tag));
        final BrowseModeActivity photos = SpotsTestSupport.open(SpotsTestSupport.nextStarted(trip));
        SpotsTestSupport.waitFor("the photo's page", () -> ((TextView) photos.findViewById(R.id.tvText)).length() > 0);
        return photos;
    }

    @Test
    public void photosPageFullScreenAndOneIsLiked() throws Exception {
        BrowseModeActivity photos = openPhoto(91011L);
        View screen = photos.getWindow().getDecorView();
        // Drawing into a bitmap-backed canvas lets the canvas shadow record every drawn text, plus
        // a description naming the drawn drawables, which the asserts below read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        screen.draw(canvas);
        // Drawn over the photo: its day and page, time and place, and the like, comment and share buttons.
        List<String> drawnTexts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            drawnTexts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        assertTrue(drawnTexts.toString(), drawnTexts.containsAll(Arrays.asList("1 (1/4)", "2017.06.03 08:10", "北京")));
        String drawn = shadowOf(canvas).getDescription();
        assertTrue(drawn, drawn.contains("btn_browse_mode_like") && drawn.contains("received_comment") && drawn.contains("actionbar_btn_me_share"));
        ViewPager pager = (ViewPager) photos.findViewById(R.id.vp_image_pager);
        TextView text = (TextView) photos.findViewById(R.id.tvText);
        assertEquals("护国寺小吃的豆汁儿和焦圈", text.getText().toString());

        // Each call moves one page forward, and settle lets the caption text follow before it is
        // read.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        SpotsTestSupport.settle();
        assertEquals("南锣鼓巷还没开门的铺子", text.getText().toString());
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        SpotsTestSupport.settle();
        assertEquals("故宫太和殿", text.getText().toString());

        photos.findViewById(R.id.llLike).performClick();
        // Counts like rows with target "waypoint", target_id 91014 and user_id 1; requiring
        // exactly 1 makes a doubled like fail as well as a missing one.
        SpotsTestSupport.waitFor("the like", () -> server.store().likes.count(l -> "waypoint".equals(l.getString("target"))
                && l.getLongValue("target_id") == 91014 && l.getLongValue("user_id") == 1) == 1);
        final TextView likeCount = (TextView) photos.findViewById(R.id.tvLike);
        SpotsTestSupport.waitFor("the like count", () -> likeCount.getText().toString().contains("1"));
    }
}
