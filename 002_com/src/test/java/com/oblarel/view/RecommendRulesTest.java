/*
 * Robolectric tests of the recommend tab, run against the local ApiServer that DeviceHost starts
 * before each test and stops after it. Each test opens one screen: the product search, the splash
 * that leads to the home, or the city picker. It drives that screen through its views, then
 * waitFor pumps the looper with DeviceHost.run until the expected view or data appears. The text
 * helper finds a shown TextView by its exact text, and the tests use it to check empty, error and
 * result states. One test points the app's api_server preference at an unreachable address and
 * then back at the server, to force a failure and then a recovery.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblarel.R;
import com.oblarel.net.bean.CityHunterMetaCityData;
import com.oblarel.sharepreferences.HotSearchPreference;
import com.oblarel.sharepreferences.VideoGuidePreference;
import com.oblarel.view.home.CityHunterNewHomeActivity;
import com.oblarel.view.home.adapters.HomeDataAdapter;

import apiserver.ApiServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the recommend tab's jobs rest on: the list screens' empty and error states, the home
 * without a location, the city search box and the search history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class RecommendRulesTest {
    // Started in setUp and stopped in tearDown, so each test gets its own server and store.
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
    }

    @After
    public void tearDown() {
        DeviceHost.close();
        server.stop();
    }

    // Checks the condition first, so one that already holds returns without running the looper.
    // Otherwise it runs 50 ms of looper time between checks and fails once i passes 300. That is
    // 301 failed checks, about 15 s of looper time, and the failure message names what was
    // awaited.
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i > 300) {
                fail("timed out waiting for " + what);
            }
            DeviceHost.run(50);
        }
    }

    // Depth-first search for the first TextView whose text equals the string exactly and which is
    // shown, meaning it and all its ancestors are visible and attached. It returns null when
    // nothing matches. A matching but hidden view is passed over, and the search goes on through
    // its siblings.
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The product search of a city, as the search home opens it. */
    private CityHunterSearchActivity openSearch(String city) throws Exception {
        // The city goes in as the extra the search screen reads. Then 300 ms of looper time runs
        // so the screen's startup work is done before callers touch its views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityHunterSearchActivity.class)
                .putExtra(CityHunterSearchActivity.EXTRA_CITY_NAME, city);
        CityHunterSearchActivity search = DeviceHost.show(CityHunterSearchActivity.class, intent);
        DeviceHost.run(300);
        return search;
    }

    // Fires the IME search action on the box directly, which takes the same path as the keyboard's
    // search key without any key events.
    private static void search(CityHunterSearchActivity search, String word) {
        EditText box = (EditText) search.findViewById(R.id.edit_search);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // The pager and its adapter only exist after a search has run, so the helper waits for both.
    // Item 0 of the pager adapter is then cast and returned as the product result page.
    private static SearchProductFragment productPage(CityHunterSearchActivity search) throws Exception {
        waitFor("the result pages", () -> search.findViewById(R.id.viewpager) != null
                && ((ViewPager) search.findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager pages = (ViewPager) search.findViewById(R.id.viewpager);
        return (SearchProductFragment) ((SearchResultFragment.AdapterFragment) pages.getAdapter()).getItem(0);
    }

    // The server has no product for this word in this city. The test waits for the "Nothing found"
    // text and checks that the adapter holds zero items.
    @Test
    public void aSearchWithoutMatchesShowsItsEmptyView() throws Exception {
        CityHunterSearchActivity search = openSearch("北京");
        search(search, "潜水");
        SearchProductFragment products = productPage(search);
        waitFor("the empty view", () -> text(products.getView(), "Nothing found") != null);
        assertEquals(0, products.getAdapter().getItemCount());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorViewWhoseButtonLoadsAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Port 1 on the loopback address takes no connection, so the first page request fails and
        // the error view appears. commit writes the value at once, before the search starts.
        app.getSharedPreferences("api_server", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:1").commit();
        CityHunterSearchActivity search = openSearch("北京");
        search(search, "胡同");
        SearchProductFragment products = productPage(search);
        String reload = app.getString(R.string.load_layout_reload);
        waitFor("the error view", () -> text(products.getView(), reload) != null);

        // The real server URL is put back before the reload tap, so the retried request succeeds.
        app.getSharedPreferences("api_server", Context.MODE_PRIVATE).edit().putString("url", server.baseUrl()).commit();
        text(products.getView(), reload).performClick();
        waitFor("the products", () -> products.getAdapter().getListDatas() != null);
        assertEquals("清晨胡同摄影漫步", ((ProductItem) products.getAdapter().getListDatas().get(0)).product.getTitle());
        // The reload text is gone once the error view has given way to the loaded list.
        assertNull(text(products.getView(), reload));
    }

    @Test
    public void withoutNetworkInfoTheHomeLoadsTheAllCitiesHomeAtOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Removing the active network info is the case under test. The video guide is marked as
        // played before the splash is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VideoGuidePreference.getInstance(app).setPlayStatus(true);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1600 ms of looper time lets the splash start the host activity, and DeviceHost.next
        // picks that activity up.
        DeviceHost.run(1600);
        OblaRelActivity host = DeviceHost.next(splash, OblaRelActivity.class);
        // The home is the activity kept under the "recommend" id in the host's local activity
        // manager.
        CityHunterNewHomeActivity home = (CityHunterNewHomeActivity) host.getLocalActivityManager().getActivity("recommend");
        HomeDataAdapter elements = (HomeDataAdapter) ((RecyclerView) home.findViewById(R.id.home_data_list)).getAdapter();
        waitFor("the home", () -> elements.getItemCount() > 0);
        // Once the home list has items, the city label must read 全部城市 (all cities), because no
        // location was available.
        assertEquals("全部城市", ((TextView) home.findViewById(R.id.tvCity)).getText().toString());
    }

    @Test
    public void theCitySearchListsMatchesAndSaysWhenNoneIsOpen() throws Exception {
        // Both city lists in the extras are empty, so any city shown while searching comes from
        // the search request and not from the extras.
        CityHunterMetaCityData none = JSON.parseObject("{\"hot_city_list\":[],\"all_city_list\":[]}", CityHunterMetaCityData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityFilterActivity.class)
                .putExtra("meta_datas_home", none).putExtra("meta_datas_oversea", none);
        CityFilterActivity picker = DeviceHost.show(CityFilterActivity.class, intent);
        EditText box = (EditText) picker.findViewById(R.id.etSearch);

        box.setText("东");
        // Typing 东 must list 东京. Typing a city that has no activities must show the server's
        // message in tvNetMsg.
        waitFor("Tokyo", () -> text(picker.findViewById(R.id.content_frame), "东京") != null);
        box.setText("纽约");
        waitFor("the server's message", () -> picker.findViewById(R.id.tvNetMsg).isShown());
        assertEquals("暂无该城市的活动", ((TextView) picker.findViewById(R.id.tvNetMsg)).getText().toString());
    }

    @Test
    public void aCitySearchClosedBeforeItsReplyLeavesTheCountryList() throws Exception {
        CityHunterMetaCityData none = JSON.parseObject("{\"hot_city_list\":[],\"all_city_list\":[]}", CityHunterMetaCityData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityFilterActivity.class)
                .putExtra("meta_datas_home", none).putExtra("meta_datas_oversea", none);
        CityFilterActivity picker = DeviceHost.show(CityFilterActivity.class, intent);

        ((EditText) picker.findViewById(R.id.etSearch)).setText("东");
        // The search is closed right after typing. Then 2 s of looper time runs, and the test
        // checks that the late reply is not drawn into the content frame.
        picker.findViewById(R.id.ivCloseSearch).performClick();
        DeviceHost.run(2000);
        assertNull(text(picker.findViewById(R.id.content_frame), "东京"));
    }

    @Test
    public void searchHistoryKeepsTenWordsNewestFirstAndAnEmptyQueryDoesNothing() throws Exception {
        CityHunterSearchActivity search = openSearch("北京");
        // An empty query must neither open the result pager nor show a toast.
        search(search, "");
        DeviceHost.run(300);
        assertNull(search.findViewById(R.id.viewpager));
        assertNull(ShadowToast.getLatestToast());

        // Eleven words, then 词5 again. The history keeps ten words and moves the repeat to the
        // front without storing it twice. The oldest word, 词1, falls off, leaving 词5, 词11, 词10 …
        // 词6, 词4, 词3, 词2.
        for (int i = 1; i <= 11; i++) {
            search(search, "词" + i);
        }
        search(search, "词5");
        DeviceHost.run(300);
        ListView history = (ListView) search.findViewById(R.id.lv_search_lable);
        // The list has header views, so rows are counted without them and items are read from the
        // header count onward.
        int rows = history.getAdapter().getCount() - history.getHeaderViewsCount();
        assertEquals(10, rows);
        assertEquals("词5", history.getAdapter().getItem(history.getHeaderViewsCount()));
        assertEquals("词11", history.getAdapter().getItem(history.getHeaderViewsCount() + 1));
        // Whitespace is stripped so that the stored JSON array is compared regardless of how it
        // was formatted.
        assertEquals("[\"词5\",\"词11\",\"词10\",\"词9\",\"词8\",\"词7\",\"词6\",\"词4\",\"词3\",\"词2\"]",
                HotSearchPreference.getInstance(RuntimeEnvironment.getApplication()).getSearchHistory().replaceAll("\\s", ""));
    }
}
