/*
 * setUp starts the server, grants fine and coarse location, and simulates a GPS fix at Beijing's
 * coordinates. openHome then starts the app from MainActivity, reaches the tab host and keeps the
 * recommend tab's activity in home, which the list, row and element helpers read. Tests change
 * store rows before or during a run, then drive clicks and poll with waitFor until the screen or
 * the store shows the outcome. tearDown closes the device host and stops the server.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.sharepreferences.VideoGuidePreference;
import com.oblarel.view.customview.SwitchButtonView;
import com.oblarel.view.home.CityHunterNewHomeActivity;
import com.oblarel.view.home.adapters.HomeDataAdapter;
import com.oblarel.view.home.items.ElementProduct;
import com.oblarel.view.home.items.IHunterHomeItem;
import com.oblarel.view.wish.ChooseWishActivity;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * The recommend tab from the app's start: the home of the located city, pull to refresh,
 * the city picker, "more" products, search, a product's page, a like left without a wish (on a card
 * and in "more") and a like whose login was left (on a card and in "more"), against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class RecommendJobsTest {
    private ApiServer server;
    // Set only by openHome; the helpers that read it throw NullPointerException if a test calls
    // them first.
    private CityHunterNewHomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before any activity starts; the tests then expect
        // the home to pick up the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location beijing = new Location(LocationManager.GPS_PROVIDER);
        beijing.setLatitude(39.9042);
        beijing.setLongitude(116.4074);
        beijing.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(beijing);
    }

    @After
    public void tearDown() {
        DeviceHost.close();
        server.stop();
    }

    // Checks the condition and, after each false result, runs the device host for 50 before
    // checking again. The 302nd false result fails the test, after 301 runs. An exception from the
    // condition is not retried and ends the test at once.
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i > 300) {
                fail("timed out waiting for " + what);
            }
            DeviceHost.run(50);
        }
    }

    /** Starts the app to its tab host and waits for the recommend tab's home. */
    private void openHome() throws Exception {
        // Set before the splash activity is built; the lines after it expect the splash to lead on
        // to the tab host.
        VideoGuidePreference.getInstance(RuntimeEnvironment.getApplication()).setPlayStatus(true);
        // setup() takes the activity through create, start and resume and makes it visible before
        // the run below.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceHost.run(1600);
        OblaRelActivity host = DeviceHost.next(splash, OblaRelActivity.class);
        home = (CityHunterNewHomeActivity) host.getLocalActivityManager().getActivity("recommend");
        // On a device the tab's activity has the tab host as its parent; Robolectric's activity shadow leaves it out.
        shadowOf(home).setParent(host);
        // The home counts as ready once the adapter holds elements and the loading container is
        // GONE.
        waitFor("the home", () -> !elements().isEmpty() && home.findViewById(R.id.load_container).getVisibility() == View.GONE);
    }

    private RecyclerView list() {
        return (RecyclerView) home.findViewById(R.id.home_data_list);
    }

    private List<IHunterHomeItem> elements() {
        return ((HomeDataAdapter) list().getAdapter()).getItems();
    }

    private String city() {
        return ((TextView) home.findViewById(R.id.tvCity)).getText().toString();
    }

    // Lists each element's item type in adapter order, for example "[1, 2, 0, 4, 0, 5, 0]" for the
    // Beijing home asserted below.
    private String types() {
        List<Integer> types = new ArrayList<>();
        for (IHunterHomeItem item : elements()) {
            types.add(item.getItemType());
        }
        return types.toString();
    }

    // Returns the first product element whose title equals the given one, or null if none does.
    // The title here names a section, whose cards are read through getProduct().
    private ElementProduct products(String title) {
        for (IHunterHomeItem item : elements()) {
            if (item instanceof ElementProduct && title.equals(((ElementProduct) item).getTitle())) {
                return (ElementProduct) item;
            }
        }
        return null;
    }

    /** The on-screen row of the element at the position, scrolled into view. */
    private View row(int position) throws Exception {
        // An element missing from the list gives index -1 through indexOf; no holder ever appears
        // for that position, so the wait times out.
        list().scrollToPosition(position);
        waitFor("row " + position, () -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private int indexOf(IHunterHomeItem element) {
        return elements().indexOf(element);
    }

    private static TextView text(View root, String text) {
        // Depth-first, and the first match wins. contentEquals compares the characters, so styled
        // text matches too, and visibility is not checked.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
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

    private static JSONObject product(long id, String title, String city, int tag) {
        // Passing true makes the fastjson object keep insertion order. Every product made here
        // costs "99", scores "4.0", can be sold, belongs to hunter 2 and carries the single given
        // tag.
        JSONObject p = new JSONObject(true);
        p.put("id", id);
        p.put("title", title);
        p.put("price", "99");
        p.put("score", "4.0");
        p.put("can_sell", true);
        p.put("city_name", city);
        p.put("hunter_id", 2);
        p.put("tags", new JSONArray(Collections.<Object>singletonList(tag)));
        return p;
    }

    @Test
    public void homeShowsTheLocatedCitysElementsAndPullToRefreshReloads() throws Exception {
        openHome();
        // The city label, the section and its first card's title are polled together, so none of
        // them is read before it has loaded.
        waitFor("Beijing", () -> "北京".equals(city()) && products("文化体验") != null
                && "清晨胡同摄影漫步".equals(products("文化体验").getProduct().get(0).getTitle()));
        // banners, hot cities, products, hunters, products, spots, products
        assertEquals("[1, 2, 0, 4, 0, 5, 0]", types());
        // Row 1 holds the hot cities, so a city label found in it shows the row has bound.
        assertTrue(text(row(1), "上海") != null);

        // Product 101 is renamed only in the store, so the new title can reach the card only
        // through a reload.
        server.store().products.get(101).put("title", "清晨胡同人像漫步");
        // The refresh listener is read from the layout's mListener field and called directly,
        // doing what a finished pull would do without a touch gesture.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) home.findViewById(R.id.base_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitFor("the renamed product", () -> "清晨胡同人像漫步".equals(products("文化体验").getProduct().get(0).getTitle()));
    }

    @Test
    public void refreshWithFewerHotCitiesRedrawsTheirRow() throws Exception {
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()) && text(row(1), "上海") != null);
        // City 2 stops being hot. After the refresh, the row must drop that city, show another,
        // and still scroll to the last city of its shorter list.
        server.store().cities.get(2).put("hot", false);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) home.findViewById(R.id.base_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitFor("Shanghai left out", () -> text(row(1), "上海") == null && text(row(1), "成都") != null);
        RecyclerView cities = (RecyclerView) row(1).findViewById(R.id.recycler_view);
        // The inner list is scrolled to its last adapter position, so that city's view is bound
        // before text() looks for it.
        cities.scrollToPosition(cities.getAdapter().getItemCount() - 1);
        waitFor("the last hot city", () -> text(row(1), "曼谷") != null);
    }

    @Test
    public void pickingAnOverseasCityReloadsTheHomeForIt() throws Exception {
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()));
        home.findViewById(R.id.tvCity).performClick();
        CityFilterActivity picker = DeviceHost.next(home, CityFilterActivity.class);
        assertTrue(text(picker.findViewById(R.id.content_frame), "上海") != null);

        // The first child of that switch group is taken as the overseas switch. Clicking it and
        // then running for 1000 lets the overseas list appear before a city is clicked.
        SwitchButtonView overseas = (SwitchButtonView) ((ViewGroup) picker.findViewById(R.id.switchButtonViewC)).getChildAt(0);
        overseas.performClick();
        DeviceHost.run(1000);
        text(picker.findViewById(R.id.content_frame), "东京").performClick();
        // Picking a city finishes the picker with a result.
        assertTrue(picker.isFinishing());

        // Robolectric does not pass the result back by itself, so the picker's result code and
        // intent are handed to home's onActivityResult, matched by the picker's own intent.
        shadowOf(home).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("Tokyo's home", () -> "东京".equals(city()) && products("文化体验") != null
                && "谷中银座下町散步".equals(products("文化体验").getProduct().get(0).getTitle()));
    }

    @Test
    public void moreProductsLoadTheNextPageAtTheEnd() throws Exception {
        // Twelve extra products with ids 901 to 912 and tag 4 fill the section past one page; the
        // wait below expects 14 rows in all.
        for (int i = 1; i <= 12; i++) {
            server.store().products.insert(product(900 + i, "胡同文化课 " + i, "北京", 4));
        }
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()) && products("文化体验") != null);
        row(indexOf(products("文化体验"))).findViewById(R.id.header_more).performClick();
        CityHunterMoreProductActivity more = DeviceHost.next(home, CityHunterMoreProductActivity.class);
        assertEquals("文化体验", ((TextView) more.findViewById(R.id.p_list_title)).getText().toString());

        RecyclerView products = (RecyclerView) more.findViewById(R.id.recycler_view);
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) products.getAdapter();
        // The first page is read as at least 10 rows. Scrolling to the adapter's last position,
        // which includes any extra trailing items, asks for the next page.
        waitFor("the first page", () -> adapter.getListDatas() != null && adapter.getListDatas().size() >= 10);
        products.scrollToPosition(adapter.getItemCount() - 1);
        // The load is done when all 14 rows are present and no extra item is left at the end.
        waitFor("the second page", () -> adapter.getListDatas().size() == 14 && adapter.getExtraItems() == 0);
    }

    @Test
    public void searchShowsHotWordsListsMatchesAndRefusesABlankQuery() throws Exception {
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()));
        home.findViewById(R.id.search).performClick();
        SearchHomeActivity searchHome = DeviceHost.next(home, SearchHomeActivity.class);
        searchHome.findViewById(R.id.search).performClick();
        CityHunterSearchActivity search = DeviceHost.next(searchHome, CityHunterSearchActivity.class);
        waitFor("hot words", () -> text(search.findViewById(R.id.fragment_container), "胡同") != null);

        EditText box = (EditText) search.findViewById(R.id.edit_search);
        // Three spaces are entered to show that whitespace alone is refused with the
        // search_not_empty toast, not only an empty box.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_not_empty), ShadowToast.getTextOfLatestToast());

        box.setText("胡同");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("results", () -> search.findViewById(R.id.viewpager) != null
                && ((ViewPager) search.findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager pages = (ViewPager) search.findViewById(R.id.viewpager);
        // The result pager's adapter holds the product page at index 0 and the user page at index
        // 1.
        SearchProductFragment productPage = (SearchProductFragment) ((SearchResultFragment.AdapterFragment) pages.getAdapter()).getItem(0);
        SearchUserFragment userPage = (SearchUserFragment) ((SearchResultFragment.AdapterFragment) pages.getAdapter()).getItem(1);
        waitFor("matching products", () -> productPage.getAdapter().getListDatas() != null);
        assertEquals("清晨胡同摄影漫步", ((ProductItem) productPage.getAdapter().getListDatas().get(0)).product.getTitle());
        waitFor("matching users", () -> userPage.getAdapter().getListDatas() != null);
        assertEquals("陈默", ((SearchUserFragment.SearchUserItem) userPage.getAdapter().getListDatas().get(0)).getUser().getName());
    }

    @Test
    public void searchHomeThemeTilesScaleWithTheScreenWidth() throws Exception {
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()));
        home.findViewById(R.id.search).performClick();
        SearchHomeActivity searchHome = DeviceHost.next(home, SearchHomeActivity.class);
        RecyclerView grid = (RecyclerView) searchHome.findViewById(R.id.recycler_view);
        // Position 1 with view type 0 is taken as a theme tile.
        waitFor("a theme", () -> grid.findViewHolderForAdapterPosition(1) != null && grid.getAdapter().getItemViewType(1) == 0);
        // 80 / 360 of the screen width, so a 320px screen gives 71px rather than none.
        int width = searchHome.getWindowManager().getDefaultDisplay().getWidth();
        View theme = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_theme);
        // The expected height is width * 80 / 360 in integer math: a 1080px width gives 240, and a
        // 720px width gives 160.
        assertEquals(width * 80 / 360, theme.getLayoutParams().height);
    }

    @Test
    public void aProductOpensItsPage() throws Exception {
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()) && products("文化体验") != null);
        RecyclerView cards = (RecyclerView) row(indexOf(products("文化体验"))).findViewById(R.id.recycler_view);
        waitFor("cards", () -> cards.findViewHolderForAdapterPosition(0) != null);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();

        WebViewActivity page = DeviceHost.next(home, WebViewActivity.class);
        // The first card of the section is product 101; its id goes in as the product_id extra and
        // appears in the loaded page's path.
        assertEquals(101L, page.getIntent().getLongExtra("product_id", 0));
        WebView web = (WebView) page.findViewById(R.id.webView);
        waitFor("the product page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/hunter/product/101/"));
    }

    @Test
    public void aCardWhoseWishChooserWasLeftStaysUnlikedWhenAnotherProductIsWished() throws Exception {
        // Wish 2 is set to hold only product 102, so the account starts with a wish that does not
        // contain the first card's product 101.
        server.store().wishes.get(2).put("product_ids", new JSONArray(new ArrayList<Object>(Collections.singletonList(102))));
        MeTestSupport.login("13800138000", "oblarel2017");
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()) && products("文化体验") != null);
        RecyclerView cards = (RecyclerView) row(indexOf(products("文化体验"))).findViewById(R.id.recycler_view);
        waitFor("cards", () -> cards.findViewHolderForAdapterPosition(0) != null);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_is_liked).performClick();
        // The chooser opened by the first card's heart is left with back; a later wish for product
        // 104 must not mark that card as wished.
        DeviceHost.next(home, ChooseWishActivity.class).onBackPressed();
        wishAnotherProduct();
        assertFalse(products("文化体验").getProduct().get(0).isWishProduct);
    }

    @Test
    public void aMoreProductWhoseWishChooserWasLeftStaysUnlikedWhenAnotherProductIsWished() throws Exception {
        for (int i = 1; i <= 5; i++) {
            server.store().products.insert(product(900 + i, "胡同文化课 " + i, "北京", 4));
        }
        server.store().wishes.get(2).put("product_ids", new JSONArray(new ArrayList<Object>(Collections.singletonList(102))));
        MeTestSupport.login("13800138000", "oblarel2017");
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()) && products("文化体验") != null);
        row(indexOf(products("文化体验"))).findViewById(R.id.header_more).performClick();
        CityHunterMoreProductActivity more = DeviceHost.next(home, CityHunterMoreProductActivity.class);
        RecyclerView products = (RecyclerView) more.findViewById(R.id.recycler_view);
        waitFor("the products", () -> products.findViewHolderForAdapterPosition(0) != null);
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_is_liked).performClick();
        DeviceHost.next(more, ChooseWishActivity.class).onBackPressed();
        wishAnotherProduct();
        // The first row's product is read from the adapter's data, not from the view, after the
        // other wish has been added.
        ProductItem first = (ProductItem) ((BaseRecyclerAdapter) products.getAdapter()).getListDatas().get(0);
        assertFalse(first.product.isWishProduct);
    }

    @Test
    public void aCardWhoseLoginWasLeftOpensNoChooserWhenAnotherCardsLoginSucceeds() throws Exception {
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()) && products("文化体验") != null);
        RecyclerView cards = (RecyclerView) row(indexOf(products("文化体验"))).findViewById(R.id.recycler_view);
        waitFor("cards", () -> cards.findViewHolderForAdapterPosition(1) != null);
        // The second card's product id is read before any click, to match against the chooser's
        // productId extra below.
        long second = products("文化体验").getProduct().get(1).getProduct_id();
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_is_liked).performClick();
        // With nobody logged in, the first heart opens the login screen, which is left with its
        // back button.
        DeviceHost.next(home, LoginActivity.class).findViewById(R.id.ib_login_back).performClick();
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.im_is_liked).performClick();
        // The second heart's login is completed; exactly one chooser must then start, for the
        // second product.
        logIn(DeviceHost.next(home, LoginActivity.class));
        assertEquals(second, DeviceHost.next(home, ChooseWishActivity.class).getIntent().getLongExtra("productId", 0));
        // getNextStartedActivity removes the intent it returns, so null here means no further
        // chooser was queued for the first card.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aMoreProductWhoseLoginWasLeftOpensNoChooserWhenAnotherProductsLoginSucceeds() throws Exception {
        // Five extra products give the more list a second row for the second heart.
        for (int i = 1; i <= 5; i++) {
            server.store().products.insert(product(900 + i, "胡同文化课 " + i, "北京", 4));
        }
        openHome();
        waitFor("Beijing", () -> "北京".equals(city()) && products("文化体验") != null);
        row(indexOf(products("文化体验"))).findViewById(R.id.header_more).performClick();
        CityHunterMoreProductActivity more = DeviceHost.next(home, CityHunterMoreProductActivity.class);
        RecyclerView products = (RecyclerView) more.findViewById(R.id.recycler_view);
        waitFor("the products", () -> products.findViewHolderForAdapterPosition(1) != null);
        long second = ((ProductItem) ((BaseRecyclerAdapter) products.getAdapter()).getListDatas().get(1)).product.getProduct_id();
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_is_liked).performClick();
        DeviceHost.next(more, LoginActivity.class).findViewById(R.id.ib_login_back).performClick();
        products.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.im_is_liked).performClick();
        logIn(DeviceHost.next(more, LoginActivity.class));
        assertEquals(second, DeviceHost.next(more, ChooseWishActivity.class).getIntent().getLongExtra("productId", 0));
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    /** Logs the seeded account in with its phone and password from the login screen. */
    private static void logIn(LoginActivity login) throws Exception {
        login.findViewById(R.id.btn_phone_login).performClick();
        PhoneLoginActivity phone = DeviceHost.next(login, PhoneLoginActivity.class);
        ((EditText) phone.findViewById(R.id.et_phone_num)).setText("13800138000");
        ((EditText) phone.findViewById(R.id.et_pwd)).setText("oblarel2017");
        phone.findViewById(R.id.btn_regist).performClick();
        waitFor("the login", phone::isFinishing);
    }

    /** Puts product 104 into the first wish the chooser offers. */
    private void wishAnotherProduct() throws Exception {
        // The chooser is shown directly with product 104 rather than through a heart click. The
        // wait expects the account's two wishes, and the first one is clicked.
        ChooseWishActivity chooser = DeviceHost.show(ChooseWishActivity.class,
                new Intent(home, ChooseWishActivity.class).putExtra("productId", 104L));
        RecyclerView offered = (RecyclerView) chooser.findViewById(R.id.rv_wish_list);
        waitFor("the wishes", () -> offered.getAdapter() != null && offered.getAdapter().getItemCount() == 2);
        offered.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chooser finishing is taken as the sign that the product was added.
        waitFor("the product added", chooser::isFinishing);
    }
}
