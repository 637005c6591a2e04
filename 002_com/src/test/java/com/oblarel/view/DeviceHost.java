package com.oblarel.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import apiserver.ApiServer;

import butterknife.internal.DebouncingOnClickListener;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.oblarel.database.Database;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.sharepreferences.HotSearchPreference;
import com.oblarel.sharepreferences.VideoGuidePreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the phone gives the app under Robolectric (test scope): the API server stand-in as the
 * app's server, mounted storage with free space, a media store over the photos in it, and an
 * activity thread that starts a tab host's activities as a device does (Robolectric's own TabHost shadow fakes the tabs; the shadows below
 * let the platform TabHost run). Tests and the runner list {@link #SHADOWS} in their @Config.
 */
public final class DeviceHost {

    /** Lets the platform TabHost and its specs run, and answers the package manager's sandbox question. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class NoSdkSandbox extends ShadowApplicationPackageManager {
        @Implementation
        protected String getSdkSandboxPackageName() {
            return "com.android.sdksandbox";
        }
    }

    /**
     * A broadcast still queued for a receiver that has been unregistered meanwhile is dropped, as a
     * device drops it (Robolectric would deliver it). robolectric.properties lists it for every test.
     */
    @Implements(BroadcastReceiver.class)
    public static class RegisteredReceiversOnly extends ShadowBroadcastReceiver {
        @RealObject
        BroadcastReceiver self;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (wrapper.broadcastReceiver == self) {
                    super.onReceive(context, intent, abort);
                    return;
                }
            }
        }
    }

    /**
     * The phone's media store (authority "media"), as the platform and the app call it: the files
     * in the device's shared storage (and the files scanned by path) as rows of the media store's
     * columns, taken in again before each query (size, type, and for photos the date taken,
     * orientation, place and bucket from the file and its EXIF). Photos are
     * content://media/external/images/media/{id}, other files content://media/external/file/{id}.
     * MediaStore.scanFile (the "scan_file" call) enters a file and answers its uri; an item's file
     * opens for reading and writing. Tests that show thumbnails stub them (ShadowMediaStore).
     */
    public static class MediaProvider extends ContentProvider {
        private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, orientation INTEGER, latitude REAL, longitude REAL, width INTEGER, height INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT";

        private final Set<File> scanned = new LinkedHashSet<File>();
        private SQLiteDatabase store;

        @Override
        public boolean onCreate() {
            store = SQLiteDatabase.create(null);
            store.execSQL("CREATE TABLE files (" + COLUMNS + ")");
            return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            takeIn();
            if (isItem(uri)) {
                selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            }
            if (uri.getPathSegments().contains("images")) {
                selection = DatabaseUtils.concatenateWhere(selection, "media_type = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)});
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("files");
            return builder.query(store, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public synchronized Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if (MediaStore.SCAN_FILE_CALL.equals(method)) {
                File file = new File(arg);
                scanned.add(file);
                if (file.isFile()) {
                    takeIn(file);
                    out.putParcelable(Intent.EXTRA_STREAM, itemUri(file));
                }
            }
            return out;
        }

        @Override
        public synchronized String getType(Uri uri) {
            File file = isItem(uri) ? fileOf(uri) : null;
            return file == null ? "vnd.android.cursor.dir/image" : typeOf(file);
        }

        @Override
        public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = isItem(uri) ? fileOf(uri) : null;
            if (file == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        /** Makes no thumbnails (ContentResolver.loadThumbnail): Robolectric's image decoder can't decode one. */
        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
            if (opts != null && opts.containsKey(ContentResolver.EXTRA_SIZE)) {
                throw new FileNotFoundException("no thumbnail of " + uri);
            }
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        private static boolean isItem(Uri uri) {
            return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
        }

        private Uri itemUri(File file) {
            Cursor row = store.rawQuery("SELECT _id, media_type FROM files WHERE _data = ?", new String[]{file.getPath()});
            try {
                row.moveToFirst();
                return ContentUris.withAppendedId(row.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external"), row.getLong(0));
            } finally {
                row.close();
            }
        }

        private File fileOf(Uri uri) {
            Cursor row = store.rawQuery("SELECT _data FROM files WHERE _id = ?", new String[]{uri.getLastPathSegment()});
            try {
                return row.moveToFirst() ? new File(row.getString(0)) : null;
            } finally {
                row.close();
            }
        }

        /** Takes in the files now in shared storage and the scanned ones; the rows of files gone go. */
        private void takeIn() {
            List<File> files = new ArrayList<File>(scanned);
            // Robolectric keeps the public folders (DCIM...) apart from the storage directory.
            collect(Environment.getExternalStorageDirectory(), files);
            collect(Environment.getExternalStoragePublicDirectory(""), files);
            List<String> gone = new ArrayList<String>();
            Cursor rows = store.rawQuery("SELECT _data FROM files", null);
            while (rows.moveToNext()) {
                if (!new File(rows.getString(0)).isFile()) {
                    gone.add(rows.getString(0));
                }
            }
            rows.close();
            for (String path : gone) {
                store.delete("files", "_data = ?", new String[]{path});
            }
            for (File file : files) {
                takeIn(file);
            }
        }

        private static void collect(File dir, List<File> files) {
            File[] children = dir.listFiles();
            for (File child : children == null ? new File[0] : children) {
                if (child.isDirectory()) {
                    collect(child, files);
                } else {
                    files.add(child);
                }
            }
        }

        private static String typeOf(File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            return type == null ? "application/octet-stream" : type;
        }

        /** The file's row as the media scanner makes it. */
        private void takeIn(File file) {
            ContentValues row = new ContentValues();
            row.put("_display_name", file.getName());
            row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            row.put("mime_type", typeOf(file));
            row.put("_size", file.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            if (!typeOf(file).startsWith("image/")) {
                row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
                keep(file, row);
                return;
            }
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            row.put("datetaken", file.lastModified());
            row.put("orientation", 0);
            row.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
            row.put("bucket_display_name", file.getParentFile().getName());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            row.put("width", Math.max(bounds.outWidth, 0));
            row.put("height", Math.max(bounds.outHeight, 0));
            try {
                ExifInterface exif = new ExifInterface(file);
                if (exif.getDateTimeOriginal() > 0) {
                    row.put("datetaken", exif.getDateTimeOriginal());
                }
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                row.put("orientation", orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
                float[] place = new float[2];
                if (exif.getLatLong(place)) {
                    row.put("latitude", place[0]);
                    row.put("longitude", place[1]);
                }
            } catch (IOException e) {
                // an empty or unreadable file has no EXIF
            }
            keep(file, row);
        }

        /** Updates the file's row, or adds it with a new id. */
        private void keep(File file, ContentValues row) {
            if (store.update("files", row, "_data = ?", new String[]{file.getPath()}) == 0) {
                row.put("_data", file.getPath());
                store.insert("files", null, row);
            }
        }
    }

    /** The app's singletons: they would hold an earlier test's application, so each test starts them afresh. */
    private static final Class<?>[] SINGLETONS = {UserCenter.class, Database.class, CurrentTripCenter.class,
            LocationCenter.class, HotSearchPreference.class, VideoGuidePreference.class};

    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<ActivityController<? extends Activity>>();

    private DeviceHost() {
    }

    /** Creates and shows the activity as the system would; close() ends it. */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** The same, giving its controller. */
    static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        return controller;
    }

    /**
     * Starts the API server, points the app at it and prepares the device, with the app's
     * singletons new; stop the server afterwards.
     */
    public static ApiServer start() throws Exception {
        for (Class<?> singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // ButterKnife's click debounce is one static flag, which a click at the end of an earlier test can leave off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shown.clear();
        ApiServer server = ApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("api_server", Context.MODE_PRIVATE).edit().putString("url", server.baseUrl()).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", app.getBaseContext());
        return server;
    }

    /** Runs the main thread for the given time, letting network answers arrive meanwhile. */
    public static void run(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main thread until the condition holds, while the app's requests run on their threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast() + ", last dialog: " + ShadowDialog.getLatestDialog());
            }
            run(50);
        }
    }

    /** The texts of the text views that show under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The next start of a service of that type; starts of other services before it are passed over. */
    public static Intent nextStartedService(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** What the first QR code the page embeds as a PNG data URI reads. */
    public static String qrCodeIn(String html) throws Exception {
        Matcher data = Pattern.compile("data:image/png;base64,([A-Za-z0-9+/=]+)").matcher(html);
        if (!data.find()) {
            fail("no PNG image in the page");
        }
        byte[] png = Base64.getDecoder().decode(data.group(1));
        Bitmap code = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    /** The activity the given one started, created and shown as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = show(type, intent);
        run(200);
        return activity;
    }

    /** Finishes and destroys what was shown (with a tab host's tabs), so nothing of a test runs on in the next. */
    static void close() {
        for (ActivityController<? extends Activity> controller : shown) {
            Activity activity = controller.get();
            if (!activity.isDestroyed()) {
                activity.finish();
                controller.pause().stop().destroy();
            }
        }
        shown.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
