/*
 * Robolectric tests of the hunter side. Each test starts with a fresh HunterSession and the saved
 * mode set to 1, and stops the session afterwards. The first test runs the mode-switch screen,
 * follows the activity it starts and clicks through the hunter home's tabs, waiting for each tab's
 * expected text. The second test opens the hunter home directly and reads the count on the first
 * pending tab.
 */
package com.oblarel.cityhunter;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.oblarel.cityhunter.HunterSession.texts;
import static com.oblarel.cityhunter.HunterSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Switching to the hunter mode and the hunter home's tabs, each loading from the API server.
 */
@RunWith(RobolectricTestRunner.class)
public class HunterModeTest {
    private HunterSession session;

    @Before
    public void setUp() throws Exception {
        session = new HunterSession();
        // Mode 1 is the starting point that the switch test expects to see become 2.
        PrefUtils.saveCurrentMode(session.app, 1);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void switchingToHunterModeShowsTheHunterHomeWithItsTabs() throws Exception {
        Intent switching = new Intent(session.app, CityHunterSwitchingAnimationActivity.class).putExtra("key_mode", 1);
        CityHunterSwitchingAnimationActivity screen = Robolectric.buildActivity(CityHunterSwitchingAnimationActivity.class, switching).setup().get();
        // Advances the main looper two seconds, so the switching screen's delayed work, including
        // starting the next activity, has run before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CityHunterHunterFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, PrefUtils.getCurrentMode(session.app));

        // Built from the intent the switching screen sent, so the home gets the same extras.
        final CityHunterHunterFragmentActivity home = Robolectric.buildActivity(CityHunterHunterFragmentActivity.class, next).setup().get();
        // Pending orders: the two bookings waiting for this hunter.
        waitUntil(() -> texts(home.getWindow().getDecorView()).contains("故宫角楼日落拍摄"));
        assertTrue(texts(home.getWindow().getDecorView()).contains("清晨胡同摄影漫步"));

        home.findViewById(R.id.rbHunterCalendar).performClick();
        final TextView title = (TextView) home.findViewById(R.id.tvTitle);
        // The calendar tab is confirmed by its title first, then by its rows.
        waitUntil(() -> "全部".equals(title.getText().toString()));
        waitUntil(() -> texts(home.getWindow().getDecorView()).contains("林小游"));

        home.findViewById(R.id.rbHunterProducts).performClick();
        waitUntil(() -> texts(home.getWindow().getDecorView()).contains("1 likes · 4 sold"));

        home.findViewById(R.id.rbHunterCenter).performClick();
        waitUntil(() -> texts(home.getWindow().getDecorView()).contains("陈默"));
    }

    @Test
    public void thePendingBadgeCountsTheBookingsWithoutTheRescheduleRow() throws Exception {
        final CityHunterHunterFragmentActivity home = Robolectric.buildActivity(CityHunterHunterFragmentActivity.class).setup().get();
        waitUntil(() -> texts(home.getWindow().getDecorView()).contains("清晨胡同摄影漫步"));
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tablayoutPending);
        // The count is read as the text of the tab's custom view, so it must actually be rendered
        // there.
        assertEquals("2", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tvOrderCount)).getText().toString());
    }
}
