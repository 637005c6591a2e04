/*
 * Drives the city-hunter screens under Robolectric against an API server that is started for each
 * test and stopped after it. The list test starts the single-city filter from a bare activity and
 * opens the screen that start records. It then uses the sort and subject popups and reads the
 * product names back by binding every adapter row itself. The two home tests host the home in a
 * parent activity and inspect the holders that the home's list binds. Each check that depends on a
 * network answer goes through SpotsTestSupport.waitFor. Controllers built by openHome are kept in
 * screens so that tearDown can end them before the server stops.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblarel.R;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The city-hunter product list filters and sorts; the city-hunter home shows its modules' products, and its spot of a gone traveller taps safely. */
@RunWith(RobolectricTestRunner.class)
public class CityHunterProductListJobTest {
    private ApiServer server;
    /**
     * Filled only by openHome, with the home before its host, so that tearDown ends the home
     * first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Each screen's lifecycle ends before the server it talks to goes away.
            screen.pause().stop().destroy();
        }
        SpotsTestSupport.stop(server);
    }

    @Test
    public void productListFiltersAndSorts() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The call only records a start on the host; nextStarted takes that intent, and open
        // creates the list screen from it.
        CityHunterFragmentActivity.startSingleCityFilter(home, "成都", null, null, 0, 0, "apphome_成都_type", 1);
        CityHunterFragmentActivity list = SpotsTestSupport.open(SpotsTestSupport.nextStarted(home));
        // The orders below are read through names(), which binds each adapter position itself, so
        // rows outside the visible area count as well.
        RecyclerView products = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Best rated first.
        SpotsTestSupport.waitFor("the city's products", () -> names(products).equals(
                Arrays.asList("四姑娘山两日徒步", "跟川菜师傅学做麻婆豆腐", "熊猫基地清晨观察")));

        // Sort by the lowest price (a discount counts).
        list.findViewById(R.id.menu_sort).performClick();
        // popup() returns the latest popup the application has shown, so the sort button must be
        // clicked just before this call.
        View sortPage = popup().getContentView();
        clickRow((RecyclerView) sortPage.findViewById(R.id.pop_sort_list), "价格最低");
        // The same latest window is fetched again, and the test only checks that choosing a row
        // dismissed it.
        assertTrue(!popup().isShowing());
        SpotsTestSupport.waitFor("the cheapest first", () -> names(products).equals(
                Arrays.asList("跟川菜师傅学做麻婆豆腐", "熊猫基地清晨观察", "四姑娘山两日徒步")));

        // Keep the outdoor subject only, still cheapest first.
        list.findViewById(R.id.menu_tag).performClick();
        View subjectPage = popup().getContentView();
        // clickText searches only the direct children of the subject list, so the subject must be
        // a TextView at that level.
        clickText(subjectPage.findViewById(R.id.pop_subject_list), "户外");
        // The choice is confirmed with save before the list is polled for the filtered order.
        subjectPage.findViewById(R.id.save).performClick();
        SpotsTestSupport.waitFor("the outdoor products", () -> names(products).equals(
                Arrays.asList("熊猫基地清晨观察", "四姑娘山两日徒步")));
        // The screen also reports the chosen subject through its selected-ids string.
        assertEquals("2", list.getSelectedTagIds());
    }

    /** A tap on a home spot whose traveller is gone (the server sends no user id) opens no profile. */
    @Test
    public void aHomeSpotWithoutItsTravellerOpensNothing() throws Exception {
        // The store is edited before the home loads, so the home's first request already sees spot
        // 301 with user id 999999.
        server.store().spots.first(s -> s.getLongValue("id") == 301).put("user_id", 999999);
        CityHunterFragmentActivity city = openHome();
        RecyclerView rows = (RecyclerView) city.findViewById(R.id.home_data_list);
        SpotsTestSupport.waitFor("the home's spots", () -> row(rows, CityHunterHomeUi.SpotsHolder.class) != null);
        // The spot holder carries its own inner adapter; its first spot is created and bound as
        // the home's list would do it, then tapped.
        RecyclerView.Adapter spots = ((CityHunterHomeUi.SpotsHolder) row(rows, CityHunterHomeUi.SpotsHolder.class)).adapter;
        RecyclerView.ViewHolder spot = spots.createViewHolder(rows, 0);
        spots.bindViewHolder(spot, 0);
        spot.itemView.performClick();
        // getNextStartedActivity returns null when no start was recorded on the home, and that
        // null is what the test asserts.
        assertNull(shadowOf(city).getNextStartedActivity());
    }

    /** The home's product modules show their products with a price. */
    @Test
    public void theHomesModulesShowTheirProducts() throws Exception {
        CityHunterFragmentActivity city = openHome();
        RecyclerView rows = (RecyclerView) city.findViewById(R.id.home_data_list);
        SpotsTestSupport.waitFor("the home's modules", () -> row(rows, CityHunterHomeUi.ModuleHolder.class) != null);
        RecyclerView.Adapter products = ((CityHunterHomeUi.ModuleHolder) row(rows, CityHunterHomeUi.ModuleHolder.class)).adapter;
        RecyclerView.ViewHolder product = products.createViewHolder(rows, 0);
        products.bindViewHolder(product, 0);
        // The bound row's visible texts in view order are the name, the currency sign and the
        // price.
        assertEquals(Arrays.asList("京味小吃一日游", "¥", "168"), SpotsTestSupport.texts(product.itemView));
    }

    /** The home in its main mode, hosted in a parent whose rlMain takes its popups; both close after the test. */
    private CityHunterFragmentActivity openHome() {
        // The parent is set on the home's shadow before setup() runs, so the parent is already in
        // place while the home is created.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout main = new FrameLayout(host.get());
        main.setId(R.id.rlMain);
        host.get().setContentView(main);
        ActivityController<CityHunterFragmentActivity> controller = Robolectric.buildActivity(CityHunterFragmentActivity.class);
        shadowOf(controller.get()).setParent(host.get());
        // The home is added before its host, so tearDown destroys the child before its parent.
        screens.add(controller);
        screens.add(host);
        return controller.setup().get();
    }

    /** The home's row of the holder type, bound as the home binds it, once the home shows it. */
    private static RecyclerView.ViewHolder row(RecyclerView rows, Class<?> type) {
        RecyclerView.Adapter adapter = rows.getAdapter();
        // A null adapter ends the loop, so the method returns null while the home has no data yet
        // and waitFor can keep polling without an exception.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder is made for each position instead of reading laid-out children, and
            // binding it runs the adapter's own bind code.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (type.isInstance(holder)) {
                return holder;
            }
        }
        return null;
    }

    private static PopupWindow popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The test fails at once with a message instead of going on with a null window.
        assertTrue("no popup shows", window != null);
        return window;
    }

    /** The product names of the list, in order, each row bound as the list binds it. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A missing adapter gives an empty list, which lets waitFor poll before the products
        // arrive.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Rows that have no tvProductName view add nothing, so only product rows make up the
            // compared order.
            View name = holder.itemView.findViewById(R.id.tvProductName);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static void clickRow(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Unlike row and names, this assumes the adapter is already set; a null adapter throws
        // NullPointerException.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // The row matches when its list of texts holds the text as a whole string.
            if (SpotsTestSupport.texts(holder.itemView).contains(text)) {
                holder.itemView.performClick();
                return;
            }
        }
        // This is thrown only after every row has been bound and none matched.
        throw new AssertionError("no row shows " + text);
    }

    private static void clickText(View root, String text) {
        // A root that is not a ViewGroup fails here with ClassCastException.
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only direct TextView children whose full text equals the text are clicked; nested
            // views are not searched.
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }
}
