/*
 * Keeps a small in-memory bitmap cache and loads missing images either from a file in offlineDir
 * named after the URL or, when that file is absent or empty, from the network through httpCenter.
 * Callers use loadImage or getBitmapAsynRE; a download is registered in loadTasksByCode under
 * requestCounter and in loadTasksByUrl, so later requests for the same URL can join it through
 * attachRequest instead of starting another. When bytes arrive, downloadListener writes them to
 * the offline file, caches the bitmap with putImage, calls the callback once per joined request
 * code and removes the task from both maps. File loads run on a new thread and are not entered in
 * either map.
 */
package com.oblarel.datacenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oblarel.net.HttpCommCenter;
import com.oblarel.net.HttpTask.EventListenerV2;
import org.apache.http.util.ByteArrayBuffer;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ImageStorage {

    private HttpCommCenter httpCenter;
    /**
     * Cache size at which putImage evicts one entry before adding; with the default 5, a sixth
     * distinct URL replaces the least recently accessed one.
     */
    private int maxCount = 5;
    /**
     * URL that putImage never evicts, set by setHold; null leaves every entry evictable.
     */
    private String holdUrl = null;

    /**
     * Next code passed to httpCenter.download and used as the loadTasksByCode key; it grows for
     * every new task, including file loads, so download codes are unique but not consecutive.
     */
    int requestCounter = 0;

    /**
     * Both the file-loading path and the download writer build the file name with
     * Utility.urlToFileName, so an image written after a download is found by a later loadImage.
     */
    File offlineDir;

    /**
     * Only byte results and progress are handled; start, string and stream events are ignored.
     */
    private EventListenerV2 downloadListener = new EventListenerV2() {

        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onReturnValues(String value, int requestCode,
                                   int returnCode) {
        }

        @Override
        public void onReturnBytes(byte[] result, int requestCode, int returnCode) {
            // requestCode is the requestCounter value given at download time, not a caller's code;
            // an unknown code, such as after clear, makes this handler do nothing.
            LoadTask task = loadTasksByCode.get(requestCode);
            Logger.e("task is " + task);
            Logger.e("requestCode = " + requestCode + ", returnCode = " + returnCode);
            if (task != null) {
                // Anything other than a non-empty 200 response counts as failure, and every joined
                // request gets null.
                if (returnCode == 200 && result != null && result.length > 0) {
                    File file = new File(offlineDir, Utility.urlToFileName(task.url));
                    Logger.e("write file = " + file.getPath());
                    RandomAccessFile raf = null;
                    try {
                        raf = new RandomAccessFile(file, "rw");
                        // only write the cache file if no one else holds the lock
                        FileLock lock = raf.getChannel().tryLock();
                        Logger.d("debug", "lock = " + lock);
                        if (lock != null) {
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                fos.write(result);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            lock.release();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // Removing the partly written file matters because loadImage treats any
                        // existing non-empty file as a complete image.
                        file.delete();
                        e.printStackTrace();
                    } finally {
                        if (raf != null) {
                            try {
                                raf.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Callbacks receive this unscaled bitmap, while the cache gets the scaled copy
                    // when both target sizes are positive.
                    Bitmap img = decodeBitmap(result);
                    if (task.height > 0 && task.width > 0) {
                        putImage(task.url, ImageUtility.scaleBitmap(task.height, task.width, task.mode, img));
                    } else {
                        putImage(task.url, img);
                    }
                    for (int i = 0; i < task.requestCodes.size(); i++) {
                        Logger.d("debug", "url = " + task.url + "; requestCode = " + task.requestCodes.get(i));
                        task.callback.onImageLoaded(img, task.requestCodes.get(i));
                    }
                } else {
                    for (int i = 0; i < task.requestCodes.size(); i++) {
                        task.callback.onImageLoaded(null, task.requestCodes.get(i));
                    }
                }
                // Removing the task from both maps ends it, so a later loadImage for this URL
                // checks the offline file again and attachRequest no longer joins it.
                loadTasksByUrl.remove(task.url);
                loadTasksByCode.remove(requestCode);
            }
        }

        @Override
        public void onReturnStream(InputStream is, int requestCode, int returnCode) {
        }

        @Override
        public void onProgress(int progress, int requestCode) {
            LoadTask task = loadTasksByCode.get(requestCode);
            if (task != null) {
                // Progress is reported with the download code, not any caller's requestCode.
                task.callback.onProgress(progress, requestCode);
            }
        }
    };

    /**
     * Pending downloads keyed by the code passed to httpCenter.download.
     */
    Map<Integer, LoadTask> loadTasksByCode = new HashMap<Integer, LoadTask>();
    /**
     * Pending downloads keyed by URL; used to join duplicate requests and by isDownloading.
     */
    Map<String, LoadTask> loadTasksByUrl = new HashMap<String, LoadTask>();

    /**
     * Cached entries, searched linearly by URL.
     */
    private List<Image> images = new ArrayList<Image>();

    @SuppressLint("UseSparseArrays")
    public ImageStorage(Context context) {
        httpCenter = new HttpCommCenter(context);
        offlineDir = PathUtility.getImageDir();
    }

    public void setOfflineDir(String offlineDir) {
        this.offlineDir = PathUtility.getOfflineDir(offlineDir);
    }

    public void setOfflineMapDir(String offlineMapDir) {
        this.offlineDir = PathUtility.getOfflineMapDir(offlineMapDir);
    }

    public void setOfflineRoute(File dir) {
        this.offlineDir = dir;
    }

    /**
     * A URL already cached keeps its first bitmap; a second put, even at another size, is dropped.
     */
    public synchronized void putImage(String url, Bitmap bmp) {
        if (hasImage(url)) {
            return;
        }
        int count = images.size();
        if (count >= maxCount) {
            // evict the least recently accessed image that is not held
            long leastUse = -1;
            int leastIndex = -1;
            for (int i = 0; i < count; i++) {
                Image msi = images.get(i);
                if ((leastUse == -1 || msi.lastAccess < leastUse)
                        && (holdUrl == null || !holdUrl.equals(msi.url))) {
                    leastUse = msi.lastAccess;
                    leastIndex = i;
                }
            }
            // When no entry qualifies, such as a single held entry, nothing is removed and the
            // list grows past maxCount.
            if (leastIndex >= 0) {
                images.remove(leastIndex);
            }
        }

        Image storedImage = new Image();
        storedImage.url = url;
        storedImage.bitmap = bmp;
        storedImage.lastAccess = System.currentTimeMillis();
        images.add(storedImage);
    }

    /**
     * Unlike getImage, this neither refreshes lastAccess nor checks for a recycled bitmap.
     */
    public synchronized boolean hasImage(String imageUrl) {
        boolean found = false;
        int count = images.size();
        for (int i = 0; i < count; i++) {
            if (images.get(i).url.equals(imageUrl)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * If the URL already has a download task, the call is ignored and requestCode is not joined,
     * so callers wanting that call attachRequest first as getBitmapAsynRE does; the memory cache
     * is not checked here.
     */
    public synchronized void loadImage(final String url, final int width,
                                       final int height, final int mode, LoadImageCallback callback,
                                       int requestCode) {
        if (loadTasksByUrl.get(url) == null) {
            final LoadTask task = new LoadTask();
            task.url = url;
            task.width = width;
            task.height = height;
            task.mode = mode;
            task.callback = callback;
            task.requestCodes.add(requestCode);

            final File file = new File(offlineDir, Utility.urlToFileName(url));
            Logger.e("download image file = " + file.getPath() + "; exists = " + file.exists() + "; length = " + file.length());

            // A file load is not entered in the task maps, so a second call for the same URL
            // during the read starts another read.
            if (file.exists() && (file.length() > 0)) {
                // Callbacks for a file load run on this new thread, not on the caller's.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            InputStream fis = new FileInputStream(file);
                            ByteArrayBuffer bab = new ByteArrayBuffer(1024);
                            byte[] buffer = new byte[1024];
                            int readCount = 0;
                            try {
                                // Reads in 1024-byte chunks until read returns -1 at the end of
                                // the file.
                                readCount = fis.read(buffer);
                                while (readCount > 0) {
                                    bab.append(buffer, 0, readCount);
                                    readCount = fis.read(buffer);
                                }
                                fis.close();

                                // BitmapFactory yields null for bytes it cannot decode, and that
                                // null reaches the callbacks.
                                Bitmap bitmap = decodeBitmap(bab.toByteArray());
                                if (task.height > 0 && task.width > 0) {
                                    putImage(task.url, ImageUtility.scaleBitmap(task.height, task.width, task.mode, bitmap));
                                } else {
                                    putImage(task.url, bitmap);
                                }
                                for (int i = 0; i < task.requestCodes.size(); i++) {
                                    Logger.d("debug", "url = " + task.url + "; requestCode = " + task.requestCodes.get(i));
                                    task.callback.onImageLoaded(bitmap, task.requestCodes.get(i));
                                }
                            } catch (IOException e) {
                                Logger.d("debug", "download image file io error!!!");
                                e.printStackTrace();
                                for (int i = 0; i < task.requestCodes.size(); i++) {
                                    task.callback.onImageLoaded(null, task.requestCodes.get(i));
                                }
                            } finally {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                Logger.d("debug", "downloadImage~~~~~~~");
                // An empty file is deleted so the download writes a fresh one.
                if (file.exists()) {
                    file.delete();
                }
                // Registered under the counter for downloads only, so downloadListener can find it
                // by the code passed to download.
                loadTasksByCode.put(requestCounter, task);
                httpCenter.download(url, downloadListener, requestCounter);
                // From here on, isDownloading reports true and attachRequest can join this task.
                loadTasksByUrl.put(url, task);
            }
            // Incremented only when a new task was created.
            requestCounter++;
        }
    }

    public synchronized void loadImage(String url, LoadImageCallback callback,
                                       int requestCode) {
        // Zero width and height mean the image is cached without scaling.
        loadImage(url, 0, 0, 0, callback, requestCode);
    }

    /**
     * The cached bitmap of url, or null while it loads from the offline file or the network; the
     * callback then gets it with requestCode.
     */
    public synchronized Bitmap getBitmapAsynRE(String url, LoadImageCallback callback, int requestCode,
                                               int width, int height) throws IOException {
        Bitmap bitmap = getImage(url);
        // Example: a cached URL returns its bitmap; an uncached URL that is downloading joins that
        // task and returns null; otherwise a new load starts and null is returned.
        if (bitmap == null && !attachRequest(url, requestCode)) {
            loadImage(url, width, height, 0, callback, requestCode);
        }
        return bitmap;
    }

    public synchronized boolean isDownloading(final String url) {
        // Only network downloads are tracked; an offline file being read reports false.
        return loadTasksByUrl.get(url) != null;
    }

    public synchronized boolean attachRequest(final String url,
                                              final int requestCode) {
        LoadTask task = loadTasksByUrl.get(url);
        if (task != null) {
            task.requestCodes.add(requestCode);
            return true;
        } else {
            return false;
        }
    }

    public Bitmap decodeBitmap(byte[] bitmapBytes) {
        // Asks BitmapFactory for purgeable pixel memory that may share the input array.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeByteArray(bitmapBytes, 0,
                bitmapBytes.length, options);
    }

    public synchronized Bitmap getImage(String url) {
        int count = images.size();
        Bitmap bmp = null;
        for (int i = 0; i < count; i++) {
            Image msi = images.get(i);
            if (msi.url.equals(url)) {
                bmp = msi.bitmap;
                // Refreshing lastAccess on each hit is what makes putImage's eviction
                // least-recently-used.
                msi.lastAccess = System.currentTimeMillis();
            }
        }
        Logger.e("images size = " + images.size());
        // A recycled bitmap is reported as missing but stays in the list.
        if (bmp != null && bmp.isRecycled()) {
            bmp = null;
        }
        return bmp;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public synchronized void clear() {
        int count = images.size();
        for (int i = 0; i < count; i++) {
            Image msi = images.get(i);
            // Entries are released by dropping references, not by recycling the bitmaps.
            if (msi.bitmap != null && !msi.bitmap.isRecycled()) {
                msi.bitmap = null;
            }
        }
        // Clearing the task maps makes downloads that finish later find no task, so their
        // callbacks are never called.
        loadTasksByCode.clear();
        loadTasksByUrl.clear();
        images.clear();
        System.gc();
        Logger.e("ImageStorage is clear");
    }

    /**
     * Only one URL can be held at a time; a new call replaces the previous one.
     */
    public synchronized void setHold(String imageUrl) {
        holdUrl = imageUrl;
    }

    class Image {
        public String url;
        public Bitmap bitmap;
        public long lastAccess;
    }

    /**
     * Receives each loaded bitmap, or null on failure, together with the code of the request.
     */
    public interface LoadImageCallback {

        public void onImageLoaded(Bitmap bitmap, int requestCode);

        public void onProgress(int progress, int requestCode);
    }

    /**
     * One in-flight load for a URL; requestCodes collects the codes of every request that joined
     * it, and all share one callback.
     */
    class LoadTask {

        LoadTask() {
            this.requestCodes = new ArrayList<Integer>();
        }

        public String url;
        public int width;
        public int height;
        public int mode;
        public List<Integer> requestCodes;
        public LoadImageCallback callback;
    }
}
