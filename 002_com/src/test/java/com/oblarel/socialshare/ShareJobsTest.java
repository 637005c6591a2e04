/*
 * Drives sharing from the trip screen. The setup logs in, opens BrowseTripActivity for trip 9101
 * and waits for the trip's name to show. openSheet taps the share button and builds ShareActivity
 * from the intent the trip screen started. choose clicks a row and then drains the main looper.
 * Picking Weibo finishes the sheet; later an activity is started, and the Weibo message is left in
 * BigDataHolderStrongReference under "id_bundle". Picking WeChat friends, with no WeChat app
 * present, shows a toast instead.
 */
package com.oblarel.socialshare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.im.ImTestSupport;
import com.oblarel.view.BrowseTripActivity;
import com.oblarel.view.DeviceHost;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share jobs as the trip screen starts them (BrowseTripActivity's share button, the seeded
 * account's trip 9101): a SocialShare with the NewPlatformsView sheet, shown by ShareActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private ImTestSupport support;
    /**
     * Kept so openSheet can read the activities this screen starts.
     */
    private BrowseTripActivity tripScreen;

    @Before
    public void setUp() throws Exception {
        support = new ImTestSupport();
        support.logIn();
        Intent trip = new Intent(support.context, BrowseTripActivity.class).putExtra("tripId", 9101L);
        tripScreen = Robolectric.buildActivity(BrowseTripActivity.class, trip).setup().get();
        // The share content comes from the loaded trip, so the button is tapped only after the
        // trip's name is shown.
        DeviceHost.waitFor(() -> DeviceHost.texts(tripScreen.getWindow().getDecorView()).contains("北京胡同的一个周末"));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Taps the trip screen's share button and returns the sheet that ShareActivity shows. */
    private ShareActivity openSheet() {
        tripScreen.findViewById(R.id.btnShare).performClick();
        Intent started = shadowOf(tripScreen).getNextStartedActivity();
        // The sheet is built from the very intent the trip screen started, so it gets the real
        // extras.
        return Robolectric.buildActivity(ShareActivity.class, started).setup().get();
    }

    private static ListView rows(ShareActivity sheet) {
        return (ListView) sheet.findViewById(com.oblarel.R.id.lvItem);
    }

    private static void choose(ShareActivity sheet, int position) {
        ListView list = rows(sheet);
        // Clicks with the row's own view, its position and id 0, as a user tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Runs the work the click posted, so a finish or a toast is visible before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sheetOffersWeChatAndWeiboAndWeiboGetsTheTripsTextAndLink() throws Exception {
        final ShareActivity sheet = openSheet();
        ListView list = rows(sheet);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(com.oblarel.R.id.tvItem);
            titles.add(row.getText().toString());
        }
        // The row order matters: index 1 is WeChat friends and index 2 is Weibo, the rows the
        // tests choose.
        assertEquals("[WeChat Moments, WeChat friends, Weibo]", titles.toString());
        assertEquals("Share to", ((TextView) sheet.findViewById(com.oblarel.R.id.tvTitle)).getText().toString());

        choose(sheet, 2);
        // The sheet finishes at once; the Weibo start comes later, hence the wait below.
        assertTrue(sheet.isFinishing());

        // What the app hands the Weibo sender, once the trip's cover is loaded: a text on the trip's name and the trip's link.
        final Intent[] weibo = new Intent[1];
        DeviceHost.waitFor(() -> (weibo[0] = shadowOf(sheet).getNextStartedActivity()) != null);
        assertEquals(2, weibo[0].getIntExtra("helper_name", 0));
        // The message is not carried in the intent; it is rebuilt from the bundle kept in the
        // holder.
        WeiboMultiMessage message = new WeiboMultiMessage().toObject(
                (Bundle) BigDataHolderStrongReference.getInstance().get("id_bundle"));
        assertTrue(message.textObject.text, message.textObject.text.contains("北京胡同的一个周末"));
        // The link is the trip's URL with sns_share=101, the same value the spot share test counts
        // as Weibo, plus btid=1.
        assertEquals("http://travel.example/trips/9101?sns_share=101&btid=1", message.mediaObject.actionUrl);
    }

    @Test
    public void weChatSaysItIsNotInstalled() {
        ShareActivity sheet = openSheet();
        // Row 1 is WeChat friends; Robolectric has no WeChat app installed.
        choose(sheet, 1);

        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isFinishing());
    }
}
