/*
 * Runs the spot screen with the server up but nobody logged in: setUp starts the server and does
 * not log in. The test counts the store's likes and comments first, then checks two things. Each
 * tap must start LoginActivity, and after settle neither count may have changed. That shows
 * nothing reached the server.
 */
package com.oblarel.view;

import android.content.Intent;
import android.widget.EditText;

import com.oblarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;

/** Nobody logged in: liking or commenting a spot opens the login screen and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class SpotRulesTest {

    /**
     * A new server for each test; nothing in this class logs in.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SpotsTestSupport.stop(server);
    }

    @Test
    public void aLikeOrACommentWithoutLoginOpensTheLogin() throws Exception {
        SpotDisplaysDetailsActivity spot = SpotJobsTest.openSpot("301", "下次带相机去");
        // Sizes are taken after the spot has loaded, so only requests caused by the taps below
        // could change them.
        int likes = server.store().likes.size();
        int comments = server.store().comments.size();

        spot.findViewById(R.id.comment_like_spot).performClick();
        Intent login = SpotsTestSupport.nextStarted(spot);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        ((EditText) spot.findViewById(R.id.comment_edit)).setText("想去");
        spot.findViewById(R.id.comment_submit).performClick();
        assertEquals(LoginActivity.class.getName(), SpotsTestSupport.nextStarted(spot).getComponent().getClassName());

        // Waits long enough for any request that had been sent to land before the store is
        // compared.
        SpotsTestSupport.settle();
        assertEquals(likes, server.store().likes.size());
        assertEquals(comments, server.store().comments.size());
    }
}
