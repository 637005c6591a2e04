package com.oblarel.cityhunter.editproductphoto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.oblarel.R;
import com.oblarel.cityhunter.HunterSession;
import com.oblarel.life.LifeStoryActivity;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.oblarel.cityhunter.HunterSession.shown;
import static com.oblarel.cityhunter.HunterSession.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing a product's photos: adding one from the device, moving one by drag, deleting one; the
 * server keeps the result.
 */
@RunWith(RobolectricTestRunner.class)
public class HunterProductPhotosTest {
    private HunterSession session;
    private static File photo;

    /** The device's media store holding one photo. */
    public static class DevicePhotos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID: row[i] = 1L; break;
                    case MediaStore.Images.Media.DATA: row[i] = photo.getPath(); break;
                    case MediaStore.Images.Media.DATE_TAKEN: row[i] = System.currentTimeMillis(); break;
                    case MediaStore.Images.Media.BUCKET_ID: row[i] = "camera"; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                    case MediaStore.Images.Media.WIDTH: case MediaStore.Images.Media.HEIGHT: row[i] = 24; break;
                    default: row[i] = 0; break;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        session = new HunterSession();
        photo = new File(session.app.getFilesDir(), "hutong.png");
        InputStream in = session.app.getResources().openRawResource(R.drawable.hunter_star_off);
        FileOutputStream out = new FileOutputStream(photo);
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        Robolectric.buildContentProvider(DevicePhotos.class).create(MediaStore.AUTHORITY);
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

        // Edit mode: the first photo is dragged onto the second, the added one deleted; leaving
        // edit mode saves the list.
        editor.findViewById(R.id.ib_edit_photo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(grid, grid.getChildAt(0), grid.getChildAt(1));
        grid.getChildAt(2).findViewById(R.id.ib_delete).performClick();
        waitUntil(() -> grid.getChildCount() == 2);
        editor.findViewById(R.id.ib_edit_photo).performClick();
        waitUntil(() -> serverPhotos().size() == 2);
        assertEquals("http://img.oblarel.example/product/101_2.jpg", serverPhotos().get(0));
        assertEquals("http://img.oblarel.example/product/101_1.jpg", serverPhotos().get(1));
    }
}

