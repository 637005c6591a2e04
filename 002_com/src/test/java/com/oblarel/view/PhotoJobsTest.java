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

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;

/**
 * A trip's photos full screen: a photo of BrowseTripActivity opens BrowseModeActivity at it, the
 * pager pages through the trip's photos with their texts, and a photo is liked.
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

    static BrowseModeActivity openPhoto(long waypointId) throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), BrowseTripActivity.class);
        push.putExtra("tripId", 9101L);
        final BrowseTripActivity trip = SpotsTestSupport.open(push);
        SpotsTestSupport.waitFor("the trip", () -> SpotsTestSupport.allText(trip).contains("四季民福的烤鸭"));
        ((ListView) trip.findViewById(R.id.lvTracks)).setSelection(1);
        SpotsTestSupport.settle();
        SpotsTestSupport.clickTagged(trip.getWindow().getDecorView(), R.id.tag_third, tag -> Long.valueOf(waypointId).equals(tag));
        final BrowseModeActivity photos = SpotsTestSupport.open(SpotsTestSupport.nextStarted(trip));
        SpotsTestSupport.waitFor("the photo's page", () -> ((TextView) photos.findViewById(R.id.tvText)).length() > 0);
        return photos;
    }

    @Test
    public void photosPageFullScreenAndOneIsLiked() throws Exception {
        BrowseModeActivity photos = openPhoto(91011L);
        View screen = photos.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewPager pager = (ViewPager) photos.findViewById(R.id.vp_image_pager);
        TextView text = (TextView) photos.findViewById(R.id.tvText);
        assertEquals("护国寺小吃的豆汁儿和焦圈", text.getText().toString());

        pager.setCurrentItem(pager.getCurrentItem() + 1);
        SpotsTestSupport.settle();
        assertEquals("南锣鼓巷还没开门的铺子", text.getText().toString());
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        SpotsTestSupport.settle();
        assertEquals("故宫太和殿", text.getText().toString());

        photos.findViewById(R.id.llLike).performClick();
        SpotsTestSupport.waitFor("the like", () -> server.store().likes.count(l -> "waypoint".equals(l.getString("target"))
                && l.getLongValue("target_id") == 91014 && l.getLongValue("user_id") == 1) == 1);
        final TextView likeCount = (TextView) photos.findViewById(R.id.tvLike);
        SpotsTestSupport.waitFor("the like count", () -> likeCount.getText().toString().contains("1"));
    }
}
