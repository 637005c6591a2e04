package com.oblarel.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.oblarel.utility.Logger;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageManager {

    /**
     * @param path
     * @return a file Uri for the path, or null if the path is empty
     */
    @Deprecated
    public static Uri toFileUri(String path) {
        if (!TextUtils.isEmpty(path)) {
            final String FILE = "file://";
            if (!path.startsWith(FILE))
                path = FILE.concat(path);
            return Uri.parse(path);
        }
        return null;
    }

    /**
     * @param path
     * @return a Uri for the path, or null if the path is empty
     */
    @Deprecated
    public static Uri toUri(String path) {
        // Unlike toFileUri, no scheme is added and the string is parsed as given, so a bare path
        // such as "/a.jpg" yields a Uri with no scheme.
        if (!TextUtils.isEmpty(path)) {
            return Uri.parse(path);
        }
        return null;
    }

    /**
     * resource image use fresco resource uri
     */
    @Deprecated
    public static Uri toResourceUri(String packageName, int id) {
        return Uri.parse("res://" + packageName + "/" + id);
    }

    @Deprecated
    public static void loadWithPlaceholder(final SimpleDraweeView view, final int defaultImage, final Uri imgUri) {
        // Delegates with a fixed ratio of 0.0F, so callers of this method have no way to choose a
        // ratio; what 0.0F means is decided inside FrescoManager's aspectRatio.
        loadWithPlaceholderAndRatio(view, defaultImage, imgUri, 0.0F);
    }

    @Deprecated
    public static void loadWithPlaceholderAndRatio(final SimpleDraweeView view, final int defaultImage, final Uri imgUri, final float ratio) {
        FrescoManager.load(imgUri).placeholder(defaultImage).aspectRatio(ratio).into(view);
    }

    @Deprecated
    public static void loadResourceInto(final SimpleDraweeView view, final int resId) {
        FrescoManager.loadResource(resId).into(view);
    }

    @Deprecated
    public static void loadWithPlaceholderAndSize(final SimpleDraweeView view, int defaultImage, Uri imgUri, int width, int height) {
        FrescoManager.load(imgUri).resize(width, height).placeholder(defaultImage).into(view);
    }

    @Deprecated
    public static void loadWithSizeAndFlag(final SimpleDraweeView view, int defaultImage, Uri imgUri, int width, int height, boolean useUnifyStore) {
        FrescoManager.load(imgUri).resize(width, height).useUnifyStore(useUnifyStore).placeholder(defaultImage).into(view);
    }

    @Deprecated
    public static void loadResized(final SimpleDraweeView view, Uri imgUri, int width, int height, boolean useUnifyStore) {
        FrescoManager.load(imgUri).resize(width, height).useUnifyStore(useUnifyStore).into(view);
    }

    @Deprecated
    public static void loadResizedAlt(final SimpleDraweeView view, final Uri imgUri, int width, int height, boolean useUnifyStore) {
        // Builds exactly the same chain as loadResized, so the two produce the same request for
        // the same arguments.
        FrescoManager.load(imgUri).resize(width, height).useUnifyStore(useUnifyStore).into(view);
    }

    @Deprecated
    public static void loadWithPlaceholderSizeFlag(final SimpleDraweeView view, final int defaultImage, final Uri imgUri, int width, int height, boolean useUnifyStore) {
        FrescoManager.load(imgUri).resize(width, height).useUnifyStore(useUnifyStore).placeholder(defaultImage).into(view);
    }

    @Deprecated
    public static void loadCropped(final SimpleDraweeView view, final Uri imgUri) {
        FrescoManager.load(imgUri).crop(true).into(view);
    }

    // Names the callers use for the loads above.

    public static Uri getRemoteUri(String url) { return toUri(url); }

    public static Uri getLocalUri(String path) { return toFileUri(path); }

    public static Uri getResourceUri(String packageName, int id) { return toResourceUri(packageName, id); }

    public static void displayImage(SimpleDraweeView view, int defaultImage, Uri imgUri) {
        loadWithPlaceholder(view, defaultImage, imgUri);
    }

    public static void showImage(SimpleDraweeView view, int defaultImage, Uri imgUri, int width, int height, boolean useUnifyStore) {
        loadWithSizeAndFlag(view, defaultImage, imgUri, width, height, useUnifyStore);
    }

    /**
     * Forwards exactly as showImage does, so both pick up any change made to loadWithSizeAndFlag.
     */
    public static void showCoverImage(SimpleDraweeView view, int defaultImage, Uri imgUri, int width, int height, boolean useUnifyStore) {
        loadWithSizeAndFlag(view, defaultImage, imgUri, width, height, useUnifyStore);
    }

    public static void showPlaceholderImage(SimpleDraweeView view, int defaultImage, Uri imgUri, int width, int height) {
        loadWithPlaceholderAndSize(view, defaultImage, imgUri, width, height);
    }

    public static void showAvatar(SimpleDraweeView view, Uri imgUri, int width, int height, boolean useUnifyStore) {
        loadResized(view, imgUri, width, height, useUnifyStore);
    }

    /**
     * Same forwarding as showAvatar.
     */
    public static void loadImage(SimpleDraweeView view, Uri imgUri, int width, int height, boolean useUnifyStore) {
        loadResized(view, imgUri, width, height, useUnifyStore);
    }

    /**
     * Returns null on any exception, such as a malformed URL or an I/O failure. The finally block
     * closes the stream and disconnects whether the method succeeds or fails.
     */
    public static Bitmap downloadSampledBitmap(String url, int reqWidth, int reqHeight) {
        InputStream is = null;
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        URL url1 = null;
        try {
            // A malformed url string throws here and is caught below, giving null.
            url1 = new URL(url);
            conn = (HttpURLConnection) url1.openConnection();
            conn.setDoInput(true);

            conn.connect();
            is = conn.getInputStream();

            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // returns null, so bitmap stays null after this pass and the stream is consumed.
            BitmapFactory.Options justBoundOpts = new BitmapFactory.Options();
            justBoundOpts.inJustDecodeBounds = true;

            bitmap = BitmapFactory.decodeStream(is, null, justBoundOpts);
            Logger.d("bitmap", "justbounds = " + justBoundOpts.outWidth + " , height = " + justBoundOpts.outHeight);
            // The sample size is the larger of the two ratios truncated to int, floored at 1. For
            // a 1200x900 image and a 300x300 request, wRatio 4.0 and hRatio 3.0 give 4. For a
            // 500x400 image, both ratios truncate to 1. A zero request size makes the ratio
            // infinite, and the int cast then yields Integer.MAX_VALUE.
            double wRatio = (double) justBoundOpts.outWidth * 1.0 / reqWidth;
            double hRatio = (double) justBoundOpts.outHeight * 1.0 / reqHeight;
            int widthSample = (int) wRatio;
            int heightSample = (int) hRatio;
            justBoundOpts.inSampleSize = Math.max(1, Math.max(widthSample, heightSample));
            justBoundOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            Logger.d("bitmap", "inSampleSize = " + justBoundOpts.inSampleSize);
            /** set option.inJustDecodeBounds = false to decode Bitmap    */
            justBoundOpts.inJustDecodeBounds = false;

            // The first stream cannot be rewound after the bounds pass, so it is closed and a
            // second connection to the same URL is opened for the real decode; the server has to
            // serve the same image both times.
            is.close();
            conn.disconnect();

            conn = (HttpURLConnection) url1.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();

            // A fresh Options object carries the computed sample size. Its inJustDecodeBounds
            // defaults to false, so this pass returns pixels.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = Math.max(1, Math.max(widthSample, heightSample));
            // RGB_565 stores 2 bytes per pixel with no alpha channel, half of ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            // Null if the data cannot be decoded, and that null is what the method returns.
            bitmap = BitmapFactory.decodeStream(is, null, opts);
            is.close();
            Logger.d("bitmap", "bitmap = " + bitmap);
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
