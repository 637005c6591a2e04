/*
 * Screens call initCache first so results are cached, setPauseWork while the grid scrolls fast,
 * setExitTasksEarly when hidden and closeCache at stop. Each loadImage tags the view with a key,
 * tries the memory cache, shows the loading image, then decodes on a two-thread pool and posts the
 * bitmap back to the main thread. The view tag is the state shared between the caller, the worker
 * and the main thread: a result is shown only while the tag still holds its key.
 */
package com.oblarel.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads photo thumbnails into grid cells off the main thread: from the media store's thumbnail
 * of the photo id, else by decoding the file at about the fetcher's size. The loading image shows
 * until the thumbnail arrives; a cell reused for another photo ignores the earlier result.
 */
public class ImageFetcher {
    private final ContentResolver resolver;
    private int imageWidth;
    private int imageHeight;
    private int loadingImageId;
    private ImageCache imageCache;
    private boolean exitTasksEarly;
    private boolean pauseWork;
    private final Object pauseLock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not final, as loadImage replaces the pool after closeCache has shut it down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Width and height start at the same size until initCache sets them; until then there is no
     * cache, so each load decodes.
     */
    public ImageFetcher(Context context, int imageSize) {
        this.resolver = context.getContentResolver();
        this.imageWidth = imageSize;
        this.imageHeight = imageSize;
    }

    public void setLoadingImage(int resId) {
        this.loadingImageId = resId;
    }

    /** Sets the thumbnail size and the memory cache. */
    public void initCache(int width, int height, ImageCache.ImageCacheParams params) {
        this.imageWidth = width;
        this.imageHeight = height;
        this.imageCache = new ImageCache(params);
    }

    /**
     * setupImageCache and init are initCache by other names.
     */
    public void setupImageCache(int width, int height, ImageCache.ImageCacheParams params) {
        initCache(width, height, params);
    }

    public void init(int width, int height, ImageCache.ImageCacheParams params) {
        initCache(width, height, params);
    }

    public void loadImage(long id, ImageView view) {
        loadImage(id, view, null);
    }

    public void loadImage(final long id, final ImageView view, final String path) {
        if (view == null) {
            return;
        }
        // For example, id 42 and path "/sdcard/DCIM/a.jpg" give "42:/sdcard/DCIM/a.jpg"; without a
        // path the key ends in ":null". The tag is set first so any earlier task for this view no
        // longer matches.
        final String key = id + ":" + path;
        view.setTag(key);
        Bitmap cached = imageCache == null ? null : imageCache.get(key);
        // A cache hit shows at once on the calling thread, with no task.
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Clearing the image when there is no loading resource keeps a reused cell from showing
        // its previous photo while it waits.
        if (loadingImageId != 0) {
            view.setImageResource(loadingImageId);
        } else {
            view.setImageDrawable(null);
        }
        // closeCache runs at onStop in PhotoManagerActivity, and its onStart loads again.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                // Checked before decoding so a cell already rebound skips the work.
                if (exitTasksEarly || !key.equals(view.getTag())) {
                    return;
                }
                final Bitmap bitmap = decode(id, path);
                if (bitmap == null) {
                    return;
                }
                // Cached even if the cell has changed meanwhile, so the next request for this
                // photo is a hit.
                if (imageCache != null) {
                    imageCache.put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, as the cell may have been rebound
                        // while the bitmap was decoding.
                        if (!exitTasksEarly && key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(long id, String path) {
        Bitmap bitmap = null;
        // Only a positive id is looked up in the media store; a lookup that throws counts as no
        // thumbnail.
        if (id > 0) {
            try {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        if (bitmap == null && path != null) {
            // The first pass reads only the bounds; the sample size worked out from them and the
            // fetcher's width and height shrinks the second decode. With an id of 0 or below and
            // no path, null comes back and the cell keeps its loading image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = com.oblarel.utility.ImageUtility.calculateInSampleSize(options, imageWidth, imageHeight);
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            // A loop, since a wake-up can come while work is still paused; exitTasksEarly ends the
            // wait.
            while (pauseWork && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt, such as the one shutdownNow in closeCache sends, ends the
                    // wait; the task's own checks then decide whether it goes on.
                    return;
                }
            }
        }
    }

    /** Holds decoding back while the grid scrolls fast. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            // Only resuming wakes the waiting tasks.
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    /** While true (the screen is in the background), pending loads are dropped. */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Unpausing wakes any waiting task so it sees the exit flag and returns instead of staying
        // blocked.
        setPauseWork(false);
    }

    /** The cache is in memory only, so there is nothing to write out. */
    public void flushCache() {
    }

    public void closeCache() {
        // shutdownNow drops queued loads and interrupts running ones; the cache is emptied, so
        // later loads decode again.
        executor.shutdownNow();
        if (imageCache != null) {
            imageCache.clear();
        }
    }
}
