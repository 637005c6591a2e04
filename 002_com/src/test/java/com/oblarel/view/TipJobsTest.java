/*
 * Robolectric tests for AddAndEditTipsActivity against a local server, with the test account
 * logged in before each test. The editor is reached from place 3001's page, from the place's list
 * of tips, or opened directly by newTipEditor. rate taps a star in the editor's star layout, and
 * tipOf reads user 1's tip for place 3001 straight from the server's "tips" table. Success is
 * judged by the stored row, and refusals by the latest toast, an empty table, and the editor
 * staying open.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.view.customview.TipsStarLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A tip for a place: written from the place's page (its rating row opens AddAndEditTipsActivity),
 * and an own tip edited; stars and 20 characters are required before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TipJobsTest {

    /**
     * A new server for each test; a tip row exists only if a test inserts it or the app sends one.
     */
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
     * Taps the middle of the wanted star by treating the layout's width as five equal slots: x =
     * width * (stars - 0.5) / 5, so for a 500-wide layout and 4 stars x = 350, inside the fourth
     * slot from 300 to 400.
     */
    private static void rate(AddAndEditTipsActivity editor, int stars) {
        TipsStarLinearLayout starLayout = (TipsStarLinearLayout) ((ViewGroup) editor.findViewById(R.id.rl_stars)).getChildAt(0);
        float x = starLayout.getWidth() * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap; the layout's count must then equal the
        // number asked for.
        starLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        starLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(stars, starLayout.getCount());
    }

    /**
     * Returns the first tip row by user 1 for place 3001, or null; the waits below poll it until a
     * row exists.
     */
    private JSONObject tipOf(long userId) {
        return server.store().table("tips").first(t -> t.getLongValue("user_id") == userId && t.getLongValue("place_id") == 3001);
    }

    @Test
    public void aTipIsWrittenForAPlace() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DestinationPoiDetailActivity.class);
        push.putExtra("id", "3001");
        // Type "5" is sent with the place id, and the place's page must show its name before its
        // rating row is tapped.
        push.putExtra("type", "5");
        final DestinationPoiDetailActivity poi = SpotsTestSupport.open(push);
        SpotsTestSupport.waitFor("the place", () -> SpotsTestSupport.allText(poi).contains("西湖断桥"));
        // The place's rating row starts the tip editor; its intent is taken from the started
        // activities and opened.
        poi.findViewById(R.id.ll_stars).performClick();
        AddAndEditTipsActivity editor = SpotsTestSupport.open(SpotsTestSupport.nextStarted(poi));

        rate(editor, 4);
        ((EditText) editor.findViewById(R.id.etContent)).setText("傍晚来走一走，断桥上看保俶塔的剪影，风很舒服，人也不算多。");
        editor.findViewById(R.id.btnOK).performClick();
        SpotsTestSupport.waitFor("the tip", () -> tipOf(1) != null);
        // The stored rating must be the 4 stars tapped, and the editor closes only after the
        // server has answered.
        assertEquals(4, tipOf(1).getIntValue("rating"));
        SpotsTestSupport.waitFor("the editor to close", editor::isFinishing);
    }

    private AddAndEditTipsActivity newTipEditor() throws Exception {
        // Opens the editor directly with the extras it reads for a new tip on verified place 3001;
        // key_from_poi marks the place's page as the source.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), AddAndEditTipsActivity.class);
        write.putExtra("title", "写点评");
        write.putExtra("id", "3001");
        write.putExtra("poi_type", "5");
        write.putExtra("name", "西湖断桥");
        write.putExtra("verified", "true");
        write.putExtra("key_from_poi", true);
        return SpotsTestSupport.open(write);
    }

    @Test
    public void aTipWithoutStarsOrTwentyCharactersIsRefused() throws Exception {
        AddAndEditTipsActivity editor = newTipEditor();
        EditText content = editor.findViewById(R.id.etContent);
        // This text is long enough, so the refusal that follows can only come from the missing
        // stars.
        content.setText("断桥的傍晚真的很美，风很舒服，推荐大家一定要来看看。");
        editor.findViewById(R.id.btnOK).performClick();
        assertEquals("点评不能是0分哦", ShadowToast.getTextOfLatestToast());

        rate(editor, 3);
        // Spaces are not counted: 19 characters and spaces between them stay too short.
        content.setText("断 桥 的 傍 晚 真 的 很 美 风 很 舒 服 推 荐 来 看 看 吧");
        editor.findViewById(R.id.btnOK).performClick();
        assertEquals("亲,点评至少需要20字哦", ShadowToast.getTextOfLatestToast());
        // Waits for any request that might have been sent; there must be no tip and the editor
        // must still be open.
        SpotsTestSupport.settle();
        assertEquals(null, tipOf(1));
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void anOwnTipIsEditedFromThePlacesTips() throws Exception {
        // An ordered fastjson object holding user 1's existing tip with rating 2, inserted
        // directly into the store so that the list shows it as the user's own.
        JSONObject own = new JSONObject(true);
        own.put("place_id", 3001);
        own.put("user_id", 1);
        own.put("rating", 2);
        own.put("content", "人太多了，排了很久的队才走上桥，体验一般般，下次会换个时间。");
        own.put("datetime", "2017-07-01 09:00");
        server.store().table("tips").insert(own);

        Intent all = new Intent(RuntimeEnvironment.getApplication(), DestinationAllTipsActivity.class);
        all.putExtra("type", "5");
        all.putExtra("poiId", "3001");
        all.putExtra("name", "西湖断桥");
        final DestinationAllTipsActivity tips = SpotsTestSupport.open(all);
        // The list is ready once it shows part of the tip's content.
        SpotsTestSupport.waitFor("the tips", () -> SpotsTestSupport.allText(tips).contains("排了很久的队"));
        // The title bar keeps its own height, so the list below it has the rest of the page.
        ViewGroup page = (ViewGroup) tips.findViewById(R.id.btnBack).getParent().getParent();
        // The page is btnBack's grandparent, and its second child is the list; clickRow is tried
        // only once that list is taller than half the page.
        SpotsTestSupport.waitFor("the list's height", () -> page.getChildAt(1).getHeight() > page.getHeight() / 2);
        SpotsTestSupport.clickRow(tips.getWindow().getDecorView(), own.getString("content"));
        Intent started = SpotsTestSupport.nextStarted(tips);
        // Tapping one's own tip starts the editor in edit mode, marked by is_edit_tip, with the
        // old text already filled in.
        assertTrue(started.getBooleanExtra("is_edit_tip", false));
        AddAndEditTipsActivity editor = SpotsTestSupport.open(started);
        assertEquals(own.getString("content"), ((EditText) editor.findViewById(R.id.etContent)).getText().toString());

        // In edit mode the title button opens the bar of save / delete / cancel.
        editor.findViewById(R.id.btnOK).performClick();
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.rl_bars).getVisibility());
        rate(editor, 5);
        ((EditText) editor.findViewById(R.id.etContent)).setText("换了个清晨再去，几乎没有游客，湖面有薄雾，比上次好太多了。");
        editor.findViewById(R.id.tv_ok).performClick();
        // tv_ok in the bar saves the edit; the stored row must then have the new rating of 5 and
        // the new text, and the editor confirms with a toast after closing.
        SpotsTestSupport.waitFor("the edit", () -> tipOf(1).getIntValue("rating") == 5);
        assertTrue(tipOf(1).getString("content").startsWith("换了个清晨再去"));
        SpotsTestSupport.waitFor("the editor to close", editor::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
    }
}
