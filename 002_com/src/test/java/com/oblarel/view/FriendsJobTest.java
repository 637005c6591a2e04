/*
 * Logs in against a local ApiServer and drives the friend-finding screens. A name search on
 * AddFriendsActivity records an intent, which is replayed by showing FriendListActivity with it.
 * The recommendation screen's follow-all control then writes follows into the server store. shows
 * searches a view tree for a TextView whose text is exactly the given string.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static com.oblarel.view.MeTestSupport.click;
import static com.oblarel.view.MeTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Finding friends: users searched by name, and the recommended users followed. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobTest {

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

    /**
     * Unlike texts in DiscoveryTabJobTest, this ignores visibility, needs an exact match, and
     * stops at the first hit.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void searchesUsersAndFollowsTheRecommendedOnes() throws Exception {
        AddFriendsActivity find = MeTestSupport.show(AddFriendsActivity.class, null).get();
        ((EditText) find.findViewById(R.id.etSearch)).setText("苏");
        click(find, R.id.ivSearch);
        // The click only records the started intent under Robolectric, so the result screen is
        // built from it by hand.
        Intent search = shadowOf(find).getNextStartedActivity();
        final FriendListActivity found = MeTestSupport.show(FriendListActivity.class, search).get();
        waitFor(() -> shows(found.findViewById(R.id.recycler_view), "苏晴"));

        final AddFriendsByRecommendActivity recommended = MeTestSupport.show(AddFriendsByRecommendActivity.class, null).get();
        // The whole window is searched, not a single list.
        waitFor(() -> shows(recommended.getWindow().getDecorView(), "苏晴"));
        click(recommended, R.id.ivAllFollowed);
        // Waits until the store holds exactly 7 follows by user 1, the account logged in by setUp.
        waitFor(() -> server.store().follows.count(f -> f.getLongValue("user_id") == 1) == 7);
    }
}
