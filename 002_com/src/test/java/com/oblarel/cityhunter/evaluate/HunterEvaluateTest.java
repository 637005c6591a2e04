/*
 * Drives the hunter's evaluation screens end to end under Robolectric, with no hand-made mocks:
 * each step builds the next activity from the intent the previous screen started, then polls with
 * waitUntil until data loaded in the background shows. Every test gets its own HunterSession from
 * setUp and stops it in tearDown. Tests read and change order 6006 through session.order, either
 * to check what a submit wrote or to put the order in a state before a screen opens. Roles switch
 * by logging out and logging in as the guest through MeTestSupport before the guest's screens are
 * built.
 */
package com.oblarel.cityhunter.evaluate;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.cityhunter.CityHunterHunterFragmentActivity;
import com.oblarel.cityhunter.HunterSession;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentHunter;
import com.oblarel.net.bean.NetCityHunterPendingOrder;
import com.oblarel.view.DeviceHost;
import com.oblarel.view.MeTestSupport;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.oblarel.view.customview.PieGraphView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.oblarel.cityhunter.HunterSession.shown;
import static com.oblarel.cityhunter.HunterSession.texts;
import static com.oblarel.cityhunter.HunterSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Evaluating a guest with scores, reading the evaluations received and given, and sharing one as a picture;
 * the score screen shows the stars an evaluation already holds.
 */
@RunWith(RobolectricTestRunner.class)
public class HunterEvaluateTest {
    /**
     * Built before each test and stopped after it; it gives the tests the app context, the order
     * data and the server store.
     */
    private HunterSession session;

    @Before
    public void setUp() throws Exception {
        session = new HunterSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** A finger on the rating bar near its right end: five stars. */
    private static void rateHigh(View ratingBar) {
        // The last pixel column inside the bar, so the touch lands at its right end; the bar must
        // already be laid out, since a width of 0 would put x at -1, left of the bar.
        float x = ratingBar.getWidth() - 1;
        // A press at time 0 and a release 10 ms later at the same point make one complete tap, so
        // the bar sees the whole gesture whether it rates on the press or on the release.
        ratingBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        ratingBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void anEvaluationWithScoresIsSentAndIsListedBesideTheOneReceived() throws Exception {
        final CityHunterHunterFragmentActivity home = Robolectric.buildActivity(CityHunterHunterFragmentActivity.class).setup().get();
        final View page = home.getWindow().getDecorView();
        final TabLayout pendingTabs = (TabLayout) home.findViewById(R.id.tablayoutPending);
        // The tabs are added only after the screen's data arrives, so getTabAt(2) is called only
        // once all three exist; before that it would return null.
        waitUntil(() -> pendingTabs.getTabCount() == 3);
        pendingTabs.getTabAt(2).select();
        // Order rows carry their NetCityHunterPendingOrder under the R.id.tag_item tag, so the row
        // is found by the order id it holds rather than by its text.
        waitUntil(() -> shown(page, v -> v.getTag(R.id.tag_item) instanceof NetCityHunterPendingOrder
                && ((NetCityHunterPendingOrder) v.getTag(R.id.tag_item)).order_id == 6006) != null);
        // The same lookup is run again because waitUntil only reports that the row exists and does
        // not return it.
        shown(page, v -> v.getTag(R.id.tag_item) instanceof NetCityHunterPendingOrder
                && ((NetCityHunterPendingOrder) v.getTag(R.id.tag_item)).order_id == 6006).performClick();

        // The row starts the evaluation form for a result; building the form from that intent
        // keeps the extras the row put in it.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        final CityHunterEvaluateContentActivity form = Robolectric.buildActivity(CityHunterEvaluateContentActivity.class, intent).setup().get();
        // The form fetches its three score items before it shows them, so the list may still be
        // missing or empty straight after setup.
        waitUntil(() -> form.findViewById(R.id.lv_evaluate) != null && ((ListView) form.findViewById(R.id.lv_evaluate)).getChildCount() == 3);
        ListView scores = (ListView) form.findViewById(R.id.lv_evaluate);
        // One high rating per row, for indexes 0 to 2, matching the three rows waited for above.
        for (int i = 0; i < 3; i++) {
            rateHigh(scores.getChildAt(i).findViewById(R.id.ratingbar));
        }
        ((EditText) form.findViewById(R.id.et_content)).setText("准时到达，一路都很配合");
        form.findViewById(R.id.fab_submit).performClick();
        // The form closes only after the submit is accepted, so once it is finishing the order
        // below holds what was sent.
        waitUntil(form::isFinishing);

        // Each high rating arrives as 5, as the punctuality score shows, and the submit also moves
        // the order's status to 33.
        JSONObject order = session.order(6006);
        assertEquals("准时到达，一路都很配合", order.getString("hunter_comment"));
        assertEquals(5, order.getJSONObject("hunter_scores").getIntValue("punctuality"));
        assertEquals(33, order.getIntValue("status"));

        // The hunter's page lists the evaluations: the guest's of this order, and the one just sent.
        home.findViewById(R.id.rbHunterCenter).performClick();
        // The hunter centre entry is found by its visible label, read from the same string
        // resource the page uses.
        final String comments = home.getString(R.string.my_activity_comments);
        waitUntil(() -> shown(page, v -> v instanceof TextView && comments.equals(((TextView) v).getText().toString())) != null);
        View row = shown(page, v -> v instanceof TextView && comments.equals(((TextView) v).getText().toString()));
        // The label sits inside the row, and the click handler is on the row itself, which is the
        // direct child of the RecyclerView; the loop climbs until it reaches that child.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        final EvaluateActivity evaluations = Robolectric.buildActivity(EvaluateActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The first tab, shown by default, lists the evaluations received, so the guest's comment
        // on this order appears there.
        waitUntil(() -> texts(evaluations.getWindow().getDecorView()).contains("陈默带我们吃遍了护国寺，很地道"));
        ((TabLayout) evaluations.findViewById(R.id.tablayout_evaluate)).getTabAt(1).select();
        // The second tab lists the evaluations given, where the comment just submitted must
        // appear.
        waitUntil(() -> texts(evaluations.getWindow().getDecorView()).contains("准时到达，一路都很配合"));
    }

    @Test
    public void theScoreScreenShowsTheStarsTheEvaluationHolds() throws Exception {
        // The evaluation is built by hand and passed in the intent, so this screen shows it
        // without asking the server.
        NetCityHunterBase<NetCityHunterCommentHunter> evaluation = new NetCityHunterBase<>();
        evaluation.data = new NetCityHunterCommentHunter();
        evaluation.data.avatar = "";
        evaluation.data.scores = new ArrayList<>();
        // Two scores, 4 and then 2, under the same label, so only their order and their number set
        // each row apart.
        for (int number : new int[] {4, 2}) {
            NetCityHunterCommentHunter.Scores score = new NetCityHunterCommentHunter.Scores();
            score.value = "准时";
            score.number = number;
            evaluation.data.scores.add(score);
        }
        // The score screen reads the evaluation from key_evaluate_data and the role from key_type.
        Intent intent = new Intent(session.app, CityHunterEvaluateScoreActivity.class)
                .putExtra("key_evaluate_data", evaluation).putExtra("key_type", "hunter");
        final CityHunterEvaluateScoreActivity form = Robolectric.buildActivity(CityHunterEvaluateScoreActivity.class, intent).setup().get();
        final ListView rows = (ListView) form.findViewById(R.id.lv_evaluate);
        // One row for each score, in list order.
        waitUntil(() -> rows.getChildCount() == 2);
        // The expected values are exact (delta 0): row 0 must show the first score, 4, and row 1
        // the second, 2.
        assertEquals(4f, ((OblaRelRatingBar) rows.getChildAt(0).findViewById(R.id.ratingbar)).getScore(), 0f);
        assertEquals(2f, ((OblaRelRatingBar) rows.getChildAt(1).findViewById(R.id.ratingbar)).getScore(), 0f);
    }

    /**
     * Reads the message text of the most recent dialog from android.R.id.message, the standard
     * message view of an alert dialog.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anEvaluationNeedsATextAndEveryScoreBeforeItIsSent() throws Exception {
        // The order id is passed as a long; the role "hunter" makes the form ask the hunter's
        // questions about the guest.
        Intent intent = new Intent(session.app, CityHunterEvaluateContentActivity.class)
                .putExtra("key_order_id", 6006L).putExtra("key_type", "hunter");
        final CityHunterEvaluateContentActivity form = Robolectric.buildActivity(CityHunterEvaluateContentActivity.class, intent).setup().get();
        waitUntil(() -> form.findViewById(R.id.lv_evaluate) != null && ((ListView) form.findViewById(R.id.lv_evaluate)).getChildCount() == 3);
        ListView scores = (ListView) form.findViewById(R.id.lv_evaluate);

        // With no text and no ratings, the text check decides the message, so it runs before the
        // score check.
        form.findViewById(R.id.fab_submit).performClick();
        assertEquals("评价内容至少1个字，多说说感受吧", dialogMessage());

        ((EditText) form.findViewById(R.id.et_content)).setText("准时到达");
        // Only two of the three rows are rated, so the score check still fails once the text is
        // filled in.
        rateHigh(scores.getChildAt(0).findViewById(R.id.ratingbar));
        rateHigh(scores.getChildAt(1).findViewById(R.id.ratingbar));
        form.findViewById(R.id.fab_submit).performClick();
        assertEquals("请给客人评分后再提交", dialogMessage());
        // A short sleep, then a waitUntil whose condition already holds, gives a stray send time
        // to reach the session before the checks below.
        Thread.sleep(200);
        waitUntil(() -> true);
        // Neither rejected submit may write a comment to the order, and the form stays open for
        // corrections.
        assertNull(session.order(6006).get("hunter_comment"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void anEvaluationGivenIsSharedAsAPictureWithItsProductAndCode() throws Exception {
        // Opened with no extras, the screen lists the logged-in user's own evaluations; the tab at
        // index 1 holds the ones given.
        final EvaluateActivity evaluations = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
        ((TabLayout) evaluations.findViewById(R.id.tablayout_evaluate)).getTabAt(1).select();
        final View page = evaluations.getWindow().getDecorView();
        waitUntil(() -> texts(page).contains("很准时的客人，拍照很认真"));
        // The given evaluation is found by its comment text, then the loop climbs to the clickable
        // row as in the first test.
        View row = shown(page, v -> v instanceof TextView && "很准时的客人，拍照很认真".equals(((TextView) v).getText().toString()));
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        final CityHunterEvaluateDetailActivity detail = Robolectric.buildActivity(CityHunterEvaluateDetailActivity.class, shadowOf(evaluations).getNextStartedActivity()).setup().get();
        // The share button shows only once the detail has loaded, so the test clicks it only after
        // it is shown.
        waitUntil(() -> shown(detail.getWindow().getDecorView(), R.id.tv_evaluate_share) != null);
        detail.findViewById(R.id.tv_evaluate_share).performClick();

        final CityHunterEvaluateShareActivity share = Robolectric.buildActivity(CityHunterEvaluateShareActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        final WebView picture = (WebView) share.findViewById(R.id.wv_city_hunter_evaluate);
        // The share screen builds the picture as HTML and loads it with loadDataWithBaseURL; the
        // shadow keeps the last data passed, which is null until the page is built.
        waitUntil(() -> shadowOf(picture).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(picture).getLastLoadDataWithBaseURL().data;
        // The HTML must hold the comment, the product's title and its image address; on failure
        // the whole HTML is printed.
        assertTrue(html, html.contains("很准时的客人，拍照很认真"));
        assertTrue(html, html.contains("清晨胡同摄影漫步"));
        assertTrue(html, html.contains("http://img.oblarel.example/product/101.jpg"));
        // The code in the picture must lead to product 101's page, as read back by
        // DeviceHost.qrCodeIn.
        assertEquals("http://web.travel.example/hunter/product/101/", DeviceHost.qrCodeIn(html));
    }

    @Test
    public void aGuestsEvaluationIsSharedAsAPictureWithTheProductsScore() throws Exception {
        // The guest of order 6006 (林小游) has not evaluated it yet.
        session.order(6006).remove("client_comment");
        // With the guest's comment removed and status 30, the order can be evaluated again by its
        // guest.
        session.order(6006).put("status", 30);
        // The guest logs in on the same app only after the current user logs out.
        UserCenter.getInstance(session.app).logout();
        MeTestSupport.login("13800138000", "oblarel2017");
        // With key_type "client", the form asks the guest's questions, shown over several pages.
        Intent intent = new Intent(session.app, CityHunterEvaluateContentActivity.class)
                .putExtra("key_order_id", 6006L).putExtra("key_type", "client");
        final CityHunterEvaluateContentActivity form = Robolectric.buildActivity(CityHunterEvaluateContentActivity.class, intent).setup().get();
        final View page = form.getWindow().getDecorView();
        // The product title shows once the order has loaded, so the text field and the buttons are
        // used only after it appears.
        waitUntil(() -> texts(page).contains("京味小吃一日游"));
        ((EditText) form.findViewById(R.id.et_content)).setText("护国寺的小吃一家比一家地道");
        // Two taps forward go from page 0 to page 2, the first score page.
        form.findViewById(R.id.rl_forward).performClick();
        form.findViewById(R.id.rl_forward).performClick();
        // Pages 2 to 4 hold the scores, empty at first; each rating turns to the next page by itself.
        final ViewPager pager = (ViewPager) form.findViewById(R.id.vp_evaluate);
        // Each rating should turn the pager one page on, so after the page 2 rating it stands at
        // 3, then 4, then 5.
        int next = 3;
        for (final String item : new String[] {"服务态度", "专业程度", "描述相符"}) {
            // Idling the main looper for a second lets the earlier page turn settle before the
            // next label is found.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View title = shown(page, v -> v instanceof TextView && item.equals(((TextView) v).getText().toString()));
            // The rating bar is a sibling of its label, so it is found through the label's parent.
            rateHigh(((View) title.getParent()).findViewById(R.id.ratingbar));
            // The page turn after a rating happens later on the main looper, so the looper is
            // idled again before the current page is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The item's label is the failure message, so a failure names the rating that did not
            // turn the page.
            assertEquals(item, next++, pager.getCurrentItem());
            // The progress counts the text and the ratings given, not the two still untouched.
            if (next == 4) {
                assertEquals(40, ((PieGraphView) form.findViewById(R.id.piegraph)).getProgress());
            }
        }
        form.findViewById(R.id.ib_submit).performClick();
        // Submitting starts the share screen for a result; its intent is taken from the form's
        // shadow.
        waitUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);

        final CityHunterEvaluateShareActivity share = Robolectric.buildActivity(CityHunterEvaluateShareActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        final WebView picture = (WebView) share.findViewById(R.id.wv_city_hunter_evaluate);
        waitUntil(() -> shadowOf(picture).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(picture).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("护国寺的小吃一家比一家地道"));
        // After the stars, the product's score as HunterProduct keeps it (a whole number).
        int score = (int) session.server.store().products.get(103).getDoubleValue("score");
        // The check score > 0 keeps a missing score, read as 0, from passing; the leading space
        // and the closing tag make the match hit the score's own cell.
        assertTrue(html, score > 0 && html.contains(" " + score + "</div>"));
    }

    @Test
    public void theGuestReadsBothEvaluationsOfAnOrderWithTheirStars() throws Exception {
        // A hunter evaluation with 4 stars is written straight to the order, so the guest's screen
        // has both evaluations to show.
        session.order(6006).put("hunter_comment", "准时到达，一路都很配合");
        session.order(6006).put("hunter_star", 4);
        // The guest of the order (林小游) opens its evaluations from a link.
        UserCenter.getInstance(session.app).logout();
        MeTestSupport.login("13800138000", "oblarel2017");
        // The detail screen is opened by a view link carrying order_id, the way an outside link
        // would open it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oblarel://evaluate_detail?order_id=6006"));
        final CityHunterEvaluateDetailActivity detail = Robolectric.buildActivity(CityHunterEvaluateDetailActivity.class, link).setup().get();
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("准时到达，一路都很配合"));
        ListView rows = (ListView) detail.findViewById(R.id.lv_detail);
        List<Float> stars = new ArrayList<>();
        // Rows without a rating bar are skipped, so only the star rows count.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View bar = rows.getChildAt(i).findViewById(R.id.ratingbar);
            if (bar != null) {
                stars.add(((OblaRelRatingBar) bar).getScore());
            }
        }
        // One row must show the 4 stars set above and another 5 stars; the list is printed if
        // either is missing.
        assertTrue(stars.toString(), stars.contains(4f) && stars.contains(5f));
    }
}
