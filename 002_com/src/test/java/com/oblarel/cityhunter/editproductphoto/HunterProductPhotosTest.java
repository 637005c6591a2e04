package com.oblarel.cityhunter.editproductphoto;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.oblarel.R;
import com.oblarel.cityhunter.HunterSession;
import com.oblarel.life.LifeStoryActivity;
import com.oblarel.utility.PathUtility;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.oblarel.cityhunter.HunterSession.shown;
import static com.oblarel.cityhunter.HunterSession.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing a product's photos: adding one from the device, moving one by drag, deleting one; the
 * server keeps the result. Back while no photos have come closes the editor, and photos that come
 * after it closed are dropped. A save the server refuses is told.
 */
@RunWith(RobolectricTestRunner.class)
public class HunterProductPhotosTest {
    private HunterSession session;
    private File photo;

    @Before
    public void setUp() throws Exception {
        session = new HunterSession();
        // The device's one photo, in the camera folder.
        photo = new File(PathUtility.getCameraDir(), "hutong.png");
        InputStream in = session.app.getResources().openRawResource(R.drawable.hunter_star_off);
        FileOutputStream out = new FileOutputStream(photo);
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private List<String> serverPhotos() {
        List<String> photos = new ArrayList<>();
        session.server.store().table("product_photos").where(p -> p.getLongValue("product_id") == 101)
                .forEach(p -> photos.add(p.getString("photo")));
        return photos;
    }

    private static void drag(RecyclerView grid, View from, View to) {
        long t = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Past the middle of the target, as a finger carrying the photo over it does.
        float tx = to.getLeft() + to.getWidth() * 0.75f, ty = to.getTop() + to.getHeight() / 2f;
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 20, MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, tx, ty, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aPhotoAddedFromTheDeviceMovedAndDeletedReachesTheServer() throws Exception {
        // The hunter's product page opens the photo editor through its script bridge.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.buildIntent(session.app, "http://web.travel.example/hunter/product/101/edit/")).setup().get();
        ((WebViewFragment.MyJavascriptInterface) shadowOf((WebView) page.findViewById(R.id.webView))
                .getJavascriptInterface("android")).startProductChoosePhotoActivity(101, 1);
        final LifeStoryActivity editor = Robolectric.buildActivity(LifeStoryActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        final View screen = editor.getWindow().getDecorView();
        waitUntil(() -> editor.findViewById(R.id.rv_edit_photo) != null
                && ((RecyclerView) editor.findViewById(R.id.rv_edit_photo)).getChildCount() == 2);
        final RecyclerView grid = (RecyclerView) editor.findViewById(R.id.rv_edit_photo);

        // Add: pick the device's photo; it is uploaded and joins the product's photos.
        editor.findViewById(R.id.tv_keep_add_photo).performClick();
        waitUntil(() -> shown(screen, R.id.ls_grid_check) != null);
        shown(screen, R.id.ls_grid_check).performClick();
        shown(screen, R.id.ll_complete).performClick();
        waitUntil(() -> grid.isShown() && grid.getChildCount() == 3 && serverPhotos().size() == 3);
        // The posted file is kept as the server's media; the photo's address names it.
        String added = serverPhotos().get(2);
        assertTrue(added, added.matches("http://.*/media/\\d+/"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), session.server.store().table("media")
                .get(Long.parseLong(added.replaceAll(".*/media/(\\d+)/", "$1"))).getBytes("data"));

        // Edit mode: the first photo is dragged onto the second, which then leads and is deleted;
        // leaving edit mode saves the list, the added photo under its media address.
        editor.findViewById(R.id.ib_edit_photo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(grid, grid.getChildAt(0), grid.getChildAt(1));
        grid.getChildAt(0).findViewById(R.id.ib_delete).performClick();
        waitUntil(() -> grid.getChildCount() == 2);
        editor.findViewById(R.id.ib_edit_photo).performClick();
        waitUntil(() -> serverPhotos().size() == 2);
        assertEquals(Arrays.asList("http://img.oblarel.example/product/101_1.jpg", added), serverPhotos());
    }

    @Test
    public void backWhileNoPhotosHaveComeClosesTheEditor() throws Exception {
        // The server no longer has product 999, so no photos come and no page shows.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.buildIntent(session.app, "http://web.travel.example/hunter/product/999/edit/")).setup().get();
        ((WebViewFragment.MyJavascriptInterface) shadowOf((WebView) page.findViewById(R.id.webView))
                .getJavascriptInterface("android")).startProductChoosePhotoActivity(999, 1);
        LifeStoryActivity editor = Robolectric.buildActivity(LifeStoryActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void photosComingAfterTheEditorClosedAreDropped() throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.buildIntent(session.app, "http://web.travel.example/hunter/product/101/edit/")).setup().get();
        ((WebViewFragment.MyJavascriptInterface) shadowOf((WebView) page.findViewById(R.id.webView))
                .getJavascriptInterface("android")).startProductChoosePhotoActivity(101, 1);
        ActivityController<LifeStoryActivity> editor = Robolectric.buildActivity(LifeStoryActivity.class, shadowOf(page).getNextStartedActivity()).create();
        // Back before the product's photos come; the screen is gone when they do.
        editor.get().onBackPressed();
        editor.destroy();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(editor.get().isFinishing());
    }

    @Test
    public void aSaveTheServerRefusesIsTold() throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.buildIntent(session.app, "http://web.travel.example/hunter/product/101/edit/")).setup().get();
        ((WebViewFragment.MyJavascriptInterface) shadowOf((WebView) page.findViewById(R.id.webView))
                .getJavascriptInterface("android")).startProductChoosePhotoActivity(101, 1);
        final LifeStoryActivity editor = Robolectric.buildActivity(LifeStoryActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        waitUntil(() -> editor.findViewById(R.id.rv_edit_photo) != null
                && ((RecyclerView) editor.findViewById(R.id.rv_edit_photo)).getChildCount() == 2);
        // The hunter's login has run out on the server by the time edit mode is left.
        session.server.store().tokens.deleteWhere(t -> t.getLongValue("user_id") == 2);
        editor.findViewById(R.id.ib_edit_photo).performClick();
        editor.findViewById(R.id.ib_edit_photo).performClick();
        waitUntil(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
