/*
 * Starts the app against the local API server and drives the discovery screen. It waits on adapter
 * item counts and on the texts of the bound rows, scrolling to the end of each list to make the
 * next page load. It also opens the activity videos screen from the intent the video row's gallery
 * starts, after a synthetic tap.
 */
package com.oblarel.view.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.oblarel.view.DeviceHost.run;
import static com.oblarel.view.DeviceHost.texts;
import static com.oblarel.view.DeviceHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.view.DeviceHost;
import com.oblarel.view.HotActivityLiveActivity;
import com.oblarel.view.customview.GalleryHorizontalScrollView;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discovery feed and the activity videos list their items and page on. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFeedJobTest {
    /**
     * Started fresh before each test by DeviceHost and stopped after it, so changes to its store
     * stay in one test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedAndVideosListTheirItemsAndPageOn() throws Exception {
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        RecyclerView feed = (RecyclerView) discovery.findViewById(R.id.recycler_view);
        // The first page: the video row, then the newest five feeds, then the loading row.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 7);
        assertTrue(texts(feed).contains("夕阳阶梯上的猫"));
        assertTrue(texts(feed).contains("清晨胡同摄影漫步"));

        // Reaching the end fetches the second and last page: ten feeds under the video row.
        feed.scrollToPosition(6);
        // Eleven is one video row plus ten feeds. The loading row is gone because this was the
        // last page.
        waitFor(() -> feed.getAdapter().getItemCount() == 11);
        feed.scrollToPosition(10);
        waitFor(() -> texts(feed).contains("水上市场与泰式烹饪课"));

        // The video row's last card opens the activity videos, which page on the same way.
        feed.scrollToPosition(0);
        // After scrolling back to the top, the main thread is given time so the video row is bound
        // again before its gallery is looked up.
        run(200);
        GalleryHorizontalScrollView gallery = (GalleryHorizontalScrollView) discovery.findViewById(R.id.gallery);
        // Index 2 is the gallery's last card; the wait after scrolling lets the scroll settle
        // before the tap.
        gallery.scrollToPosition(2);
        run(500);
        tap(gallery);
        // The tap starts the next screen through the system. The test reads that intent and builds
        // the screen from it itself.
        Intent next = shadowOf(discovery).getNextStartedActivity();
        assertEquals(HotActivityLiveActivity.class.getName(), next.getComponent().getClassName());
        HotActivityLiveActivity videos = Robolectric.buildActivity(HotActivityLiveActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) videos.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertTrue(texts(list).contains("清晨胡同摄影漫步"));
        list.scrollToPosition(3);
        // The count is still four after the next page arrives. So the test knows that page came by
        // the title it brings, not by the count.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && texts(list).contains("故宫角楼日落拍摄"));
    }

    @Test
    public void aFirstPageWithASingleVideoListsItsFeedsWithoutTheVideoRow() throws Exception {
        // Keeps only the first stored video by its id, leaving exactly one video for the feed
        // request.
        long kept = server.store().table("videos").all().get(0).getLongValue("id");
        server.store().table("videos").deleteWhere(v -> v.getLongValue("id") != kept);
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        RecyclerView feed = (RecyclerView) discovery.findViewById(R.id.recycler_view);
        // The video row needs two videos: the newest five feeds, then the loading row.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 6);
        // Lets the bound rows settle before their texts are read.
        run(200);
        assertTrue(texts(feed).contains("夕阳阶梯上的猫"));
    }

    /**
     * Sends a down and an up at the view's centre, 50 ms apart, straight to the view. This is how
     * a finger tap reaches its touch handling.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
