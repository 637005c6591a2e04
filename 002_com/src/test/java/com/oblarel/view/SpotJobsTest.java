package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;

import com.oblarel.bean.SpotList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A spot as the home's spot row opens it (SpotDisplaysDetailsActivity.launchWithSpot): its photos,
 * text, likes and comments; liking and unliking it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotJobsTest {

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

    static SpotDisplaysDetailsActivity openSpot(String spotId, final String text) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SpotDisplaysDetailsActivity.launchWithSpot(home, spotId, "home");
        final SpotDisplaysDetailsActivity spot = SpotsTestSupport.open(SpotsTestSupport.nextStarted(home));
        SpotsTestSupport.waitFor("the spot", () -> SpotsTestSupport.allText(spot).contains(text));
        return spot;
    }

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
        assertEquals(2, likes(301));

        ImageButton like = (ImageButton) spot.findViewById(com.oblarel.R.id.comment_like_spot);
        like.performClick();
        SpotsTestSupport.waitFor("the like", () -> likes(301) == 3);
        like.performClick();
        SpotsTestSupport.waitFor("the unlike", () -> likes(301) == 2);
    }

    @Test
    public void tappingTheSpotsVerifiedPlaceOpensIt() throws Exception {
        SpotDisplaysDetailsActivity spot = openSpot("301", "下次带相机去");
        SpotsTestSupport.clickTagged(spot.getWindow().getDecorView(), tag -> tag instanceof SpotList.NetPoi);
        Intent poi = SpotsTestSupport.nextStarted(spot);
        assertEquals(DestinationPoiDetailActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("3001", poi.getStringExtra("id"));
    }
}
