/*
 * Robolectric tests that build each remaining screen straight from its intent and run it against
 * the local ApiServer started before each test. waitFor pumps the looper in 50 ms steps until a
 * condition holds or ten seconds of real time pass. shows searches a view tree for text containing
 * a string, so the checks read what the lists actually render. Server-side effects are checked in
 * the server's store, and started activities through the Robolectric shadows. The sale page's
 * JavaScript bridge is called by reflection with its four string arguments.
 */
package com.oblarel.view;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.bean.NetTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the remaining screens, each started by its intent: feedback, the destination search, the featured feed, the sale list. */
@RunWith(RobolectricTestRunner.class)
public class RestJobsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The limit is wall-clock time: 10 000 ms from the first call, with 50 ms of looper time
     * between checks. A condition that already holds returns at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            DeviceHost.run(50);
        }
    }

    /**
     * Matches by substring and ignores visibility, so a hidden view containing the text still
     * counts. It returns true at the first match found depth-first.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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
    public void feedbackIsSentToTheServerAndBlankFeedbackIsRefused() throws Exception {
        final SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.suggestion_content)).setText("   ");
        form.findViewById(R.id.suggestion_submit).performClick();
        assertEquals(form.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.suggestion_content)).setText("地图加载太慢");
        ((EditText) form.findViewById(R.id.suggestion_user)).setText("13800138000");
        form.findViewById(R.id.suggestion_submit).performClick();
        waitFor(form::isFinishing);
        // Exactly one stored row shows the blank attempt reached no server and the real one
        // arrived once, with both the text and the contact.
        List<JSONObject> sent = server.store().table("feedback").all();
        assertEquals(1, sent.size());
        assertEquals("地图加载太慢", sent.get(0).getString("suggestion"));
        assertEquals("13800138000", sent.get(0).getString("contact"));
        assertEquals(form.getString(R.string.suggestion_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchListsPlacesAndTripsThenTheUsersOfANewQuery() throws Exception {
        // KEY carries the first query. The list must show a trip for it and the destination
        // heading.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchSpotActivity.class).putExtra("KEY", "杭州");
        final SearchSpotActivity search = Robolectric.buildActivity(SearchSpotActivity.class, intent).setup().get();
        final View list = search.findViewById(R.id.lvSearchSpot);
        waitFor(() -> shows(list, "杭州两日慢行"));
        assertTrue(shows(list, search.getString(R.string.some_destination)));

        EditText field = (EditText) search.findViewById(R.id.etSearch);
        field.setText("陈");
        // IME_ACTION_DONE runs the new query, whose users must replace the earlier trips in the
        // list.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shows(list, "陈默"));
        assertTrue(!shows(list, "杭州两日慢行"));
    }

    @Test
    public void featuredFeedListsTheNewestPublicTrips() throws Exception {
        final HotTripFragment featured = Robolectric.buildActivity(HotTripFragment.class).setup().get();
        final View list = featured.findViewById(R.id.lvHotTrip);
        waitFor(() -> shows(list, "东京下町"));
    }

    @Test
    public void featuredFeedShowsTheNewestSpotsSideBySide() throws Exception {
        final HotTripFragment featured = Robolectric.buildActivity(HotTripFragment.class).setup().get();
        final ListView list = (ListView) featured.findViewById(R.id.lvHotTrip);
        waitFor(() -> shows(list, "东京下町"));
        // Moving the selection to the last row makes the list lay out its bottom rows, where both
        // spot texts must appear.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> shows(list, "夕阳阶梯上的猫") && shows(list, "第二天凌晨四点出发看日照金山"));
    }

    @Test
    public void featuredFeedLoadsWhereTheDeviceIsKnownAndABannerTapOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted, a GPS fix is simulated and LocationCenter is started. The test
        // waits until LocationCenter reports the location, so the feed is built with a known
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9042);
        here.setLongitude(116.4074);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        LocationCenter.getInstance(app).startLocating();
        waitFor(() -> LocationCenter.getInstance(app).getLocation() != null);

        final HotTripFragment featured = Robolectric.buildActivity(HotTripFragment.class).setup().get();
        waitFor(() -> shows(featured.findViewById(R.id.lvHotTrip), "东京下町"));
        // The looping gallery starts far into its range; its first banner opens its own page.
        AdapterView<?> banners = (AdapterView<?>) featured.findViewById(R.id.themesGallery);
        // Clicks the gallery's selected view at its own position, the same call a tap on that
        // banner makes.
        banners.performItemClick(banners.getSelectedView(), banners.getSelectedItemPosition(), 0);
        // The banner must open WebViewActivity with the page URL held by the server's banner data.
        Intent next = shadowOf(featured).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://web.shop.example/m/club/join_city_hunter/", next.getStringExtra("url"));
    }

    @Test
    public void hotTripsAndFeaturedPhotosAreListed() throws Exception {
        FeaturedHotTripListActivity trips = Robolectric.buildActivity(FeaturedHotTripListActivity.class).setup().get();
        final View tripList = trips.findViewById(R.id.lv_trips);
        waitFor(() -> shows(tripList, "十年胡同光影"));
        // A row shows the trip's views and the places of its way points.
        assertTrue(shows(tripList, "2048 views"));
        assertTrue(shows(tripList, "南锣鼓巷 · 故宫 · 四季民福烤鸭"));
        FeaturedPhotosListActivity photos = Robolectric.buildActivity(FeaturedPhotosListActivity.class).setup().get();
        final View photoList = photos.findViewById(R.id.lv_photo_highlightlist);
        // More than two children means the pull header and at least one photo row are laid out.
        waitFor(() -> ((ViewGroup) photoList).getChildCount() > 2);
        // The first row (after the pull header) holds the newest photo on its left.
        View newest = ((ViewGroup) photoList).getChildAt(1).findViewById(R.id.rl_item_left);
        assertEquals("上野的居酒屋", ((NetTrack) newest.getTag()).text);
        // A positive width shows the left cell was laid out and not only bound to its photo.
        assertTrue(newest.getWidth() > 0);
        // A tap opens the photo's comments with the time it was taken.
        newest.performClick();
        Intent comments = shadowOf(photos).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The time extra is formatted as month.day hour:minute, as in 11.12 20:33.
        assertEquals("11.12 20:33", comments.getStringExtra("time"));
    }

    @Test
    public void salePricePageLoadsAndItsBridgeOpensAPlace() throws Exception {
        SalePriceActivity sale = Robolectric.buildActivity(SalePriceActivity.class).setup().get();
        WebView web = (WebView) sale.findViewById(R.id.webView);
        assertEquals("http://trips.example/tp/list/", shadowOf(web).getLastLoadedUrl());
        // The page must load a fixed list URL with a user agent that contains the app's marker.
        assertTrue(web.getSettings().getUserAgentString().contains("@TravelApp/android/"));

        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Looks up startSpotActivity with four String parameters. The two calls below open
        // different screens: 西湖, 2002, 5 opens the place detail with id 2002, and 杭州, 2001, 3
        // opens SpotActivity with tag "tips".
        Method open = bridge.getClass().getMethod("startSpotActivity", String.class, String.class, String.class, String.class);
        open.invoke(bridge, "西湖", "2002", "5", "tips");
        Intent next = shadowOf(sale).getNextStartedActivity();
        assertEquals(DestinationPoiDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2002", next.getStringExtra("id"));
        open.invoke(bridge, "杭州", "2001", "3", "tips");
        next = shadowOf(sale).getNextStartedActivity();
        assertEquals(SpotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tips", next.getStringExtra("tag"));
    }
}
