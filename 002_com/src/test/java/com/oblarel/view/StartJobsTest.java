/*
 * Robolectric tests for the phone app's start: the MainActivity splash, the VideoGuideActivity
 * first-run guide, and the OblaRelActivity tab host. The test shadows come from DeviceHost. Each
 * test shows the splash with DeviceHost.show, lets it run with DeviceHost.run(1600), and picks up
 * the next screen with DeviceHost.next. startToTabHost marks the guide as already played so the
 * splash goes straight to the tab host; the first test leaves it unset and gets the guide. signIn
 * puts an account into UserCenter before the start, with a token that the server either issued or
 * never issued.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.sharepreferences.VideoGuidePreference;
import com.oblarel.view.home.CityHunterNewHomeActivity;
import com.oblarel.view.wish.WishActivity;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start of the phone app: splash, first-run guide, tab host and its own jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class StartJobsTest {
    // A new server per test; StartJobsTest starts and stops it through DeviceHost directly.
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
    }

    @After
    public void tearDown() {
        // The screens are closed before the server stops.
        DeviceHost.close();
        server.stop();
    }

    private OblaRelActivity startToTabHost() throws Exception {
        // With the guide's play status true the splash skips the guide;
        // firstStartShowsTheGuideThenTheTabHost leaves it unset and lands on VideoGuideActivity
        // instead.
        VideoGuidePreference.getInstance(RuntimeEnvironment.getApplication()).setPlayStatus(true);
        MainActivity splash = DeviceHost.show(MainActivity.class, null);
        DeviceHost.run(1600);
        return DeviceHost.next(splash, OblaRelActivity.class);
    }

    @Test
    public void firstStartShowsTheGuideThenTheTabHost() throws Exception {
        MainActivity splash = DeviceHost.show(MainActivity.class, null);
        DeviceHost.run(1600);
        assertTrue(splash.isFinishing());
        VideoGuideActivity guide = DeviceHost.next(splash, VideoGuideActivity.class);

        // The guide plays its shipped video (the player takes any file it opens).
        ShadowMediaPlayer.setMediaInfoProvider(video -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SurfaceView surface = (SurfaceView) guide.findViewById(R.id.sfv_guide_video);
        // The test reports the surface as created to each registered callback; the guide's player
        // is only expected to be playing after that.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // mediaPlayer is read by reflection because the guide does not expose it.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(guide, "mediaPlayer")).isPlaying());
        guide.findViewById(R.id.tv_immediately_experience).performClick();

        OblaRelActivity host = DeviceHost.next(guide, OblaRelActivity.class);
        assertEquals(View.VISIBLE, host.findViewById(R.id.llTabbar).getVisibility());
    }

    @Test
    public void aTapOnTheSplashOpensItsInAppLinkWithNoTabHostOverIt() throws Exception {
        // Marking the guide as played keeps this start on the splash-to-host path, where the
        // stored launch splash and its link are used.
        VideoGuidePreference.getInstance(RuntimeEnvironment.getApplication()).setPlayStatus(true);
        // The launch splash an earlier start kept, whose link opens a screen of the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("application", 0).edit()
                .putString("splash_screen_url", "http://img.oblarel.example/splash/summer_1280x720.jpg")
                .putInt("splash_screen_time", 2000)
                .putString("splash_screent_goto_url", "oblarel://main/ch_product_list").commit();
        MainActivity splash = DeviceHost.show(MainActivity.class, null);
        DeviceHost.run(1600);
        // The splash is tapped after 1600 and then run for 2500 more, which goes past its stored
        // time of 2000, so a late start of the tab host would also have happened by now.
        splash.findViewById(R.id.splashScreen).performClick();
        DeviceHost.run(2500);

        // The link is the last screen started, and the only one.
        assertEquals("oblarel://main/ch_product_list", shadowOf(splash).getNextStartedActivity().getDataString());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterStartOpensTheTabHostOnTheRecommendTab() throws Exception {
        OblaRelActivity host = startToTabHost();
        TabHost tabHost = (TabHost) host.findViewById(R.id.tabhost);

        // With no tab clicked, the host opens on "recommend" with the home screen as its current
        // child activity and the recommend tab marked selected.
        assertEquals("recommend", tabHost.getCurrentTabTag());
        assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof CityHunterNewHomeActivity);
        assertTrue(host.findViewById(R.id.tvRecommend).isSelected());
    }

    @Test
    public void signedInUserSwitchesBetweenTheTabs() throws Exception {
        JSONObject account = server.store().users.get(1);
        // The token is issued by the server's own store for user 1, so the server accepts it.
        signIn(account, server.store().issueToken(account).getString("access_token"));

        OblaRelActivity host = startToTabHost();
        TabHost tabHost = (TabHost) host.findViewById(R.id.tabhost);
        // The three arrays line up by index: tab view, expected tag, and expected child screen.
        // The list ends on recommend, so the last click switches back from discovery to the
        // starting tab.
        int[] tabs = {R.id.rlMe, R.id.rlMessage, R.id.rlDiscovery, R.id.rlRecommend};
        String[] tags = {"me", "message", "discovery", "recommend"};
        Class<?>[] screens = {UserInfoActivity.class, MessageFragmentActivity.class, WishActivity.class, CityHunterNewHomeActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            host.findViewById(tabs[i]).performClick();
            DeviceHost.run(200);
            assertEquals(tags[i], tabHost.getCurrentTabTag());
            assertTrue(screens[i].isInstance(host.getLocalActivityManager().getCurrentActivity()));
        }
    }

    @Test
    public void aSignedInUserWhoseTokenTheServerRefusesIsLoggedOut() throws Exception {
        // A token the store never issued; the host's start-up must find it refused and log the
        // user out.
        signIn(server.store().users.get(1), "a-token-the-server-never-issued");

        OblaRelActivity host = startToTabHost();
        // Waits until UserCenter reports no login; the following run lets the host react before Me
        // is tapped.
        DeviceHost.waitFor(() -> !UserCenter.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        DeviceHost.run(200);

        // Me asks for a login at once.
        host.findViewById(R.id.rlMe).performClick();
        // Once logged out, Me starts the login screen instead of switching tabs.
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void centreMenuOpensAndCloses() throws Exception {
        OblaRelActivity host = startToTabHost();
        View menu = host.findViewById(R.id.ll_container);

        // The same rl_edit view toggles the centre menu: the first tap shows ll_container and the
        // second hides it with GONE, each given 400 to settle.
        host.findViewById(R.id.rl_edit).performClick();
        DeviceHost.run(400);
        assertEquals(View.VISIBLE, menu.getVisibility());

        host.findViewById(R.id.rl_edit).performClick();
        DeviceHost.run(400);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdatePrompt() throws Exception {
        startToTabHost();
        // Gives the host time to ask the server for its version; then the latest dialog must be
        // showing with the update title.
        DeviceHost.run(1000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tv_update_prompt), title.getText().toString());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        OblaRelActivity host = startToTabHost();

        // The first back press only shows the exit toast and keeps the host; the second, right
        // after it, finishes it.
        host.onBackPressed();
        assertFalse(host.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.double_click_toexit), ShadowToast.getTextOfLatestToast());

        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    /** Signs the seeded account in on the phone with the given token. */
    private static void signIn(JSONObject account, String token) {
        // The User is filled from the store's account row; the token goes into cookie, and isUsing
        // is set before UserCenter.login makes it the current user.
        User user = new User();
        user.netId = account.getLongValue("id");
        user.account = account.getString("mobile");
        user.userName = account.getString("name");
        user.cookie = token;
        user.isUsing = true;
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).login(user);
    }
}
