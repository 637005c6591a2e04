/*
 * Drives the app with Robolectric against a local ApiServer, from MainActivity through
 * OblaRelActivity into the discovery tab. It checks the wish list, one wish's products, and adding
 * products to a new wish and to an existing one. setUp starts the server through DeviceHost and
 * logs in before each test, and tearDown undoes both in reverse order. The product flow builds
 * ChooseWishActivity directly with a productId extra, then reads the server's store to see what
 * the screens sent. texts and collect flatten the visible texts of a view tree so list contents
 * can be matched.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.sharepreferences.VideoGuidePreference;
import com.oblarel.view.wish.ChooseWishActivity;
import com.oblarel.view.wish.CreateWishActivity;
import com.oblarel.view.wish.WishActivity;
import com.oblarel.view.wish.WishDetailActivity;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The discovery tab's wish lists, one wish's products, and adding a product to a new or an existing wish. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class DiscoveryTabJobTest {
    // The local server for this test; its store() holds the wishes the screens create, and the
    // assertions read them from there.
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
        // Every wish created below belongs to this account, and the test expects its user_id to be
        // 1.
        MeTestSupport.login("13800138000", "oblarel2017");
    }

    @After
    public void tearDown() {
        DeviceHost.close();
        server.stop();
    }

    @Test
    public void discoveryTabShowsTheWishesAndAddsAProductToANewAndAnExistingWish() throws Exception {
        VideoGuidePreference.getInstance(RuntimeEnvironment.getApplication()).setPlayStatus(true);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets DeviceHost run for 1600 so the first screen can hand over to OblaRelActivity, which
        // DeviceHost.next then picks up from the started intent.
        DeviceHost.run(1600);
        OblaRelActivity host = DeviceHost.next(splash, OblaRelActivity.class);
        host.findViewById(R.id.rlDiscovery).performClick();
        // The tab is an embedded activity held by OblaRelActivity's LocalActivityManager, so it is
        // read from there and not taken from a started intent.
        WishActivity tab = (WishActivity) host.getLocalActivityManager().getCurrentActivity();
        RecyclerView wishes = (RecyclerView) tab.findViewById(R.id.recycler_view);
        // The adapter fills after the server answers, so the first wish name is polled for. The
        // asserts below then need a second wish name and the "3个活动" count label on screen at the
        // same time.
        MeTestSupport.waitFor(() -> texts(wishes).contains("想去的成都"));
        assertTrue(texts(wishes).contains("周末在北京"));
        assertTrue(texts(wishes).contains("3个活动"));

        // Opening the wish shows its products under its name.
        wishes.findViewHolderForAdapterPosition(0).itemView.performClick();
        WishDetailActivity detail = DeviceHost.next(tab, WishDetailActivity.class);
        RecyclerView products = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // The product row is polled for because the detail list also loads from the server. Seeing
        // "周末在北京" there shows that position 0 was that wish.
        MeTestSupport.waitFor(() -> texts(products).contains("京味小吃一日游"));
        assertTrue(texts(products).contains("周末在北京"));

        // A product goes into a new wish: the choice screen, then the create screen.
        Intent choose = new Intent(host, ChooseWishActivity.class).putExtra("productId", 104L);
        // The chooser is built directly with productId 104 and is not reached by navigation; the
        // flow below needs only that extra.
        ChooseWishActivity chooser = Robolectric.buildActivity(ChooseWishActivity.class, choose).setup().get();
        RecyclerView choices = (RecyclerView) chooser.findViewById(R.id.rv_wish_list);
        // The adapter can still be null on the first poll, so it is checked before its count. Two
        // rows are expected before any wish is added.
        MeTestSupport.waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getItemCount() == 2);
        chooser.findViewById(R.id.layout_create_wish).performClick();
        CreateWishActivity create = DeviceHost.next(chooser, CreateWishActivity.class);
        ((EditText) create.findViewById(R.id.et_wish_name)).setText("海边");
        create.findViewById(R.id.btn_create_wish).performClick();
        // The create screen finishes once the server accepts the wish. The new wish is then looked
        // up by its title in the store.
        MeTestSupport.waitFor(create::isFinishing);
        JSONObject created = server.store().wishes.first(w -> "海边".equals(w.getString("title")));
        assertEquals(1, created.getLongValue("user_id"));
        // fastjson's JSONArray compares its elements, so the new wish must hold exactly one
        // product, 104.
        assertEquals(new JSONArray(listOf(104L)), created.getJSONArray("product_ids"));
        // Creating the wish through the chooser's create path also finishes the chooser.
        assertTrue(chooser.isFinishing());

        // Another product goes into an existing wish, the first one offered.
        chooser = Robolectric.buildActivity(ChooseWishActivity.class,
                new Intent(host, ChooseWishActivity.class).putExtra("productId", 105L)).setup().get();
        RecyclerView offered = (RecyclerView) chooser.findViewById(R.id.rv_wish_list);
        // Three rows: the two earlier wishes plus 海边.
        MeTestSupport.waitFor(() -> offered.getAdapter() != null && offered.getAdapter().getItemCount() == 3);
        offered.findViewHolderForAdapterPosition(0).itemView.performClick();
        MeTestSupport.waitFor(chooser::isFinishing);
        // This reuses the created object fetched earlier, so it needs the store to update that
        // object in place. Position 0 is expected to be 海边.
        assertTrue(created.getJSONArray("product_ids").contains(105L));
    }

    // Copies the arguments, in order, into a new ArrayList. For example, listOf(104L) gives [104],
    // which JSONArray wraps.
    private static List<Object> listOf(Object... values) {
        List<Object> list = new ArrayList<>();
        for (Object v : values) {
            list.add(v);
        }
        return list;
    }

    /** The texts the list shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    // Walks the tree depth first, each parent before its children. A view that is not VISIBLE is
    // skipped along with its whole subtree, so texts under a hidden parent are left out. EditText
    // is a TextView, so typed text counts too.
    private static void collect(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
