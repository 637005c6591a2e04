package com.oblarel.view;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;

/**
 * Commenting on a spot (SpotDisplaysDetailsActivity) and on a trip's photo (CommentsActivity, from
 * the photo's comment button): the comment is sent and shown; an empty one is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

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

    private JSONObject comment(String text) {
        return server.store().comments.first(c -> text.equals(c.getString("text")));
    }

    @Test
    public void aSpotCommentIsSentAndShownAndAnEmptyOneIsNot() throws Exception {
        final SpotDisplaysDetailsActivity spot = SpotJobsTest.openSpot("302", "早起是值得的");
        EditText input = (EditText) spot.findViewById(R.id.comment_edit);
        int before = server.store().comments.size();

        input.setText("   ");
        spot.findViewById(R.id.comment_submit).performClick();
        SpotsTestSupport.settle();
        assertEquals(before, server.store().comments.size());

        input.setText("胡同里的早点摊还在吗");
        spot.findViewById(R.id.comment_submit).performClick();
        SpotsTestSupport.waitFor("the comment", () -> comment("胡同里的早点摊还在吗") != null);
        assertEquals("spot", comment("胡同里的早点摊还在吗").getString("target"));
        assertEquals(302, comment("胡同里的早点摊还在吗").getLongValue("target_id"));
        SpotsTestSupport.waitFor("the comment shown", () -> SpotsTestSupport.allText(spot).contains("胡同里的早点摊还在吗"));
    }

    @Test
    public void aTripPhotoCommentIsSentAndShown() throws Exception {
        BrowseModeActivity photos = PhotoJobsTest.openPhoto(91011L);
        photos.findViewById(R.id.llComment).performClick();
        final CommentsActivity comments = SpotsTestSupport.open(SpotsTestSupport.nextStarted(photos));
        SpotsTestSupport.waitFor("the comments", () -> SpotsTestSupport.allText(comments).contains("这家豆汁儿好喝吗"));

        ((EditText) comments.findViewById(R.id.tvComment)).setText("   ");
        comments.findViewById(R.id.btnSend).performClick();
        SpotsTestSupport.settle();
        assertEquals(null, comment("   "));

        ((EditText) comments.findViewById(R.id.tvComment)).setText("豆汁儿要配焦圈");
        comments.findViewById(R.id.btnSend).performClick();
        SpotsTestSupport.waitFor("the comment", () -> SpotsTestSupport.allText(comments).contains("豆汁儿要配焦圈"));
        SpotsTestSupport.waitFor("the comment stored", () -> comment("豆汁儿要配焦圈") != null);
        assertEquals(91011, comment("豆汁儿要配焦圈").getLongValue("target_id"));
    }
}
