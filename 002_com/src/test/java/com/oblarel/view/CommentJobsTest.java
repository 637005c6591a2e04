/*
 * Covers commenting on a spot, on a trip photo and on a story by driving each screen and checking
 * both the request paths the app sends and the rows the API server stores. setUp starts the server
 * and logs in. sentPaths swaps the OkHttpClient manager's client by reflection for a copy with one
 * recording interceptor. tearDown puts the original client back before stopping the server.
 * comment() looks a stored comment up by its text, so tests can wait until the server holds it.
 * Each test calls sentPaths only after its screen has loaded, so the recorded paths cover only the
 * submits that follow.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.net.okhttp.OkHttpClientManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Commenting on a spot (SpotDisplaysDetailsActivity) and on a trip's photo (CommentsActivity, from
 * the photo's comment button): the comment is sent and shown; an empty one is not sent. A story's
 * comment page (LifeStoriesCommentsActivity) lists its comments, and a comment written there is
 * sent for the story and listed; one's own comment there is deleted by a long click and confirming.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    private ApiServer server;
    /**
     * This is the client that sentPaths replaced. It stays null when a test never records, and
     * then tearDown leaves the manager alone.
     */
    private OkHttpClient plainClient;

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
        SpotsTestSupport.login();
    }

    @After
    public void tearDown() {
        if (plainClient != null) {
            // Without this restore, the next test's sentPaths would wrap the client that already
            // carries this test's interceptor, so the interceptors would pile up.
            ReflectionHelpers.setField(OkHttpClientManager.getInstance(), "client", plainClient);
        }
        SpotsTestSupport.stop(server);
    }

    /** The paths of the requests the app sends from now on, seen at its one OkHttpClient. */
    private List<String> sentPaths() {
        // A CopyOnWriteArrayList is used because the interceptor adds paths from the threads the
        // requests run on while the test reads them from its own thread.
        final List<String> paths = new CopyOnWriteArrayList<>();
        plainClient = OkHttpClientManager.getInstance().getClient();
        // newBuilder keeps the client's settings and adds one interceptor. It records each encoded
        // path, such as "/comments/add/", and passes the request on unchanged.
        ReflectionHelpers.setField(OkHttpClientManager.getInstance(), "client", plainClient.newBuilder().addInterceptor(chain -> {
            paths.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        }).build());
        return paths;
    }

    private JSONObject comment(String text) {
        // Returns the first stored comment whose text is exactly this text, or null; the tests
        // rely on their texts being unique in the store.
        return server.store().comments.first(c -> text.equals(c.getString("text")));
    }

    @Test
    public void aSpotCommentIsSentAndShownAndAnEmptyOneIsNot() throws Exception {
        final SpotDisplaysDetailsActivity spot = SpotJobsTest.openSpot("302", "早起是值得的");
        EditText input = (EditText) spot.findViewById(R.id.comment_edit);
        List<String> sent = sentPaths();

        // A comment of only spaces is expected to be held back: after settling, no comment path
        // may have been sent.
        input.setText("   ");
        spot.findViewById(R.id.comment_submit).performClick();
        // Absence is checked only after the app has had time to send, or the check would pass
        // trivially.
        SpotsTestSupport.settle();
        assertFalse(sent.contains("/v2/new_trip/comment/"));

        input.setText("胡同里的早点摊还在吗");
        spot.findViewById(R.id.comment_submit).performClick();
        SpotsTestSupport.waitFor("the comment", () -> comment("胡同里的早点摊还在吗") != null);
        assertTrue(sent.contains("/v2/new_trip/comment/"));
        // The stored target and target_id show that the request addressed spot 302, the spot that
        // openSpot opened.
        assertEquals("spot", comment("胡同里的早点摊还在吗").getString("target"));
        assertEquals(302, comment("胡同里的早点摊还在吗").getLongValue("target_id"));
        SpotsTestSupport.waitFor("the comment shown", () -> SpotsTestSupport.allText(spot).contains("胡同里的早点摊还在吗"));
    }

    @Test
    public void aTripPhotoCommentIsSentAndShown() throws Exception {
        BrowseModeActivity photos = PhotoJobsTest.openPhoto(91011L);
        // The photo's comment button starts CommentsActivity, which is then opened from the
        // recorded intent.
        photos.findViewById(R.id.llComment).performClick();
        final CommentsActivity comments = SpotsTestSupport.open(SpotsTestSupport.nextStarted(photos));
        SpotsTestSupport.waitFor("the comments", () -> SpotsTestSupport.allText(comments).contains("这家豆汁儿好喝吗"));

        // Recording starts after the existing comments have loaded, so their requests are not
        // counted.
        List<String> sent = sentPaths();
        ((EditText) comments.findViewById(R.id.tvComment)).setText("   ");
        comments.findViewById(R.id.btnSend).performClick();
        SpotsTestSupport.settle();
        assertFalse(sent.contains("/comments/add/"));

        ((EditText) comments.findViewById(R.id.tvComment)).setText("豆汁儿要配焦圈");
        comments.findViewById(R.id.btnSend).performClick();
        SpotsTestSupport.waitFor("the comment", () -> SpotsTestSupport.allText(comments).contains("豆汁儿要配焦圈"));
        SpotsTestSupport.waitFor("the comment stored", () -> comment("豆汁儿要配焦圈") != null);
        assertTrue(sent.contains("/comments/add/"));
        // The stored target_id must equal the photo id that openPhoto was given.
        assertEquals(91011, comment("豆汁儿要配焦圈").getLongValue("target_id"));
    }

    @Test
    public void aStorysCommentPageListsItsCommentsAndANewOneIsSentAndShown() throws Exception {
        Activity story = DeviceHost.show(Activity.class, null);
        // The story id "41" given here is what the stored comment's target_id must match below.
        LifeStoriesCommentsActivity.start(story, "41", "", "杭州两日慢行", false, 1, 1024);
        final LifeStoriesCommentsActivity comments = SpotsTestSupport.open(SpotsTestSupport.nextStarted(story));
        final View list = comments.findViewById(R.id.rv_story_comments_list);
        // The list's visible texts are joined with newlines so that one substring search covers
        // every row.
        SpotsTestSupport.waitFor("the comments", () -> String.join("\n", SpotsTestSupport.texts(list)).contains("两天走完西湖也不赶"));

        ((EditText) comments.findViewById(R.id.comment_edit)).setText("秋天再去一次");
        comments.findViewById(R.id.comment_submit).performClick();
        SpotsTestSupport.waitFor("the comment", () -> comment("秋天再去一次") != null);
        assertEquals("trip", comment("秋天再去一次").getString("target"));
        assertEquals(41, comment("秋天再去一次").getLongValue("target_id"));
        SpotsTestSupport.waitFor("the comment in the list", () -> String.join("\n", SpotsTestSupport.texts(list)).contains("秋天再去一次"));
    }

    /** Long-clicks the row of the comment list that shows the text. */
    private static void longClickRow(RecyclerView list, String text) {
        // Only laid-out children are searched, so the row must be on screen, and a row matches
        // when any of its visible texts contains the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SpotsTestSupport.texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                list.getChildAt(i).performLongClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void ownStoryCommentIsDeletedByALongClickAndConfirming() throws Exception {
        // Two comments with user_id 1 on trip 41 are inserted before the page opens, so the first
        // load lists both.
        for (String text : new String[]{"早上的雾很好看", "片儿川要趁热吃"}) {
            JSONObject row = new JSONObject();
            row.put("target", "trip");
            row.put("target_id", 41);
            row.put("user_id", 1);
            row.put("text", text);
            row.put("date", 1491800000);
            server.store().comments.insert(row);
        }
        Activity story = DeviceHost.show(Activity.class, null);
        LifeStoriesCommentsActivity.start(story, "41", "", "杭州两日慢行", false, 3, 1024);
        final LifeStoriesCommentsActivity comments = SpotsTestSupport.open(SpotsTestSupport.nextStarted(story));
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.rv_story_comments_list);
        SpotsTestSupport.waitFor("the comments", () -> String.join("\n", SpotsTestSupport.texts(list)).contains("片儿川要趁热吃"));

        // The first long click asks at once; cancelling and choosing another comment deletes that one.
        longClickRow(list, "早上的雾很好看");
        // The confirmation is taken as the latest dialog shown.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        longClickRow(list, "片儿川要趁热吃");
        // The second long click shows the same dialog object again, so the test keeps using ask
        // instead of fetching a new dialog.
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpotsTestSupport.waitFor("the comment deleted", () -> comment("片儿川要趁热吃") == null);
        SpotsTestSupport.waitFor("the comment gone from the list", () -> !String.join("\n", SpotsTestSupport.texts(list)).contains("片儿川要趁热吃"));
        // The cancelled comment must stay in both the store and the list.
        assertTrue(comment("早上的雾很好看") != null);
        assertTrue(String.join("\n", SpotsTestSupport.texts(list)).contains("早上的雾很好看"));
    }
}
