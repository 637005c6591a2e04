/*
 * setUp starts the server and logs the seeded account in, and tearDown hands the server to
 * MeTestSupport.stop. The first test opens the own profile; for each entry it clicks the entry,
 * uses open() to show the activity that click started, and polls its visible texts for a seeded
 * value. The second test searches users by a keyword, opens the first result's page and toggles
 * follow twice. It checks the button's drawable and the follows rows between user 1 and user 2.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static com.oblarel.view.MeTestSupport.click;
import static com.oblarel.view.MeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own profile with its trips, reviews received and written, followers and followings;
 * another user's profile from a search result, with follow and unfollow.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
        MeTestSupport.login("13800138000", "oblarel2017");
    }

    @After
    public void tearDown() throws Exception {
        MeTestSupport.stop(server);
    }

    /** The texts of the text views under a view, in layout order. */
    private static List<String> texts(View view) {
        // Pre-order walk that checks only the view's own visibility, so a visible TextView inside
        // a hidden parent is still collected.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The drawable the header's follow button shows: followed, or not. */
    private static int followButtonLook(View page) {
        // getCreatedFromResId gives the resource id the background drawable was loaded from, which
        // is compared with the two selector ids.
        return shadowOf(page.findViewById(R.id.user_follow).getBackground()).getCreatedFromResId();
    }

    private static Activity open(Activity from) {
        // Takes and removes the activity's next started intent; with none queued it is null, and
        // classOf throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        return (Activity) MeTestSupport.show(classOf(next), next).get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The cast is unchecked, so a class that is not an Activity fails only when shown.
            // ClassNotFoundException becomes an AssertionError, so the test fails without a
            // checked throws clause.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void ownProfileOpensTripsReviewsFollowersFollowingsAndWishes() throws Exception {
        final UserInfoActivity me = MeTestSupport.show(UserInfoActivity.class,
                UserInfoActivity.buildSelfIntent(RuntimeEnvironment.getApplication())).get();
        // The user name appearing is taken as the sign that the profile has loaded, before the
        // fans count is read.
        waitFor(() -> "林小游".equals(((TextView) me.findViewById(R.id.tv_user_name)).getText().toString()));
        assertEquals("1", ((TextView) me.findViewById(R.id.tv_fans)).getText().toString());

        // Each click queues one intent and open() consumes it at once, so the next click's intent
        // is the only one waiting.
        click(me, R.id.rl_story);
        final Activity trips = open(me);
        waitFor(() -> texts(trips.getWindow().getDecorView()).contains("上海老弄堂吃吃喝喝"));

        click(me, R.id.tv_evaluate);
        final Activity reviews = open(me);
        waitFor(() -> texts(reviews.getWindow().getDecorView()).contains("很准时的客人，拍照很认真"));
        waitFor(() -> texts(reviews.getWindow().getDecorView()).contains("本帮菜很地道，苏晴讲了很多弄堂里的老故事"));

        click(me, R.id.ll_fans);
        final Activity fans = open(me);
        waitFor(() -> texts(fans.getWindow().getDecorView()).contains("李想"));

        click(me, R.id.ll_followers);
        final Activity followings = open(me);
        waitFor(() -> texts(followings.getWindow().getDecorView()).contains("陈默"));

        click(me, R.id.tv_collect);
        final Activity wishes = open(me);
        waitFor(() -> texts(wishes.getWindow().getDecorView()).contains("故宫"));
    }

    @Test
    public void searchedUsersProfileFollowsAndUnfollows() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class)
                .putExtra("mode", FriendListActivity.TYPE_SEARCH).putExtra("keyword", "陈");
        final FriendListActivity found = MeTestSupport.show(FriendListActivity.class, search).get();
        final RecyclerView list = (RecyclerView) found.findViewById(R.id.recycler_view);
        waitFor(() -> texts(list).contains("陈默"));
        // Clicks the first row the recycler has laid out, which is the first match for the
        // keyword.
        list.getChildAt(0).performClick();
        final Activity hunter = open(found);
        final RecyclerView page = (RecyclerView) hunter.findViewById(R.id.user_info_list);
        waitFor(() -> texts(page).contains("在胡同里拍了十年照片的北京人"));

        // The button starts with the followed look. One click must switch the look and remove the
        // follow row from user 1 to user 2, and the next click must restore both.
        assertEquals(R.drawable.user_followed_selector, followButtonLook(page));
        page.findViewById(R.id.user_follow).performClick();
        waitFor(() -> followButtonLook(page) == R.drawable.user_follow_selector);
        assertEquals(null, server.store().follows.first(f -> f.getLongValue("user_id") == 1 && f.getLongValue("target_id") == 2));
        page.findViewById(R.id.user_follow).performClick();
        waitFor(() -> followButtonLook(page) == R.drawable.user_followed_selector);
        assertTrue(server.store().follows.first(f -> f.getLongValue("user_id") == 1 && f.getLongValue("target_id") == 2) != null);
    }
}
