/*
 * Keeps decoded thumbnails in an LruCache measured in kilobytes, so the least recently used ones
 * are dropped once the total passes a limit taken from the runtime's maximum heap.
 */
package com.oblarel.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded thumbnails, sized as a share of the app's memory.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams params) {
        // For example, a 256 MB heap at 0.1 gives 26214 KB; the floor is 1024 KB.
        int sizeKb = Math.max(1024, Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024));
        memoryCache = new LruCache<String, Bitmap>(sizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in kilobytes to match the limit, and at least 1 so each entry counts.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public Bitmap get(String key) {
        return memoryCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // LruCache rejects null keys and values, so these are skipped.
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public void clear() {
        memoryCache.evictAll();
    }

    /** How a cache is made: its name and the share of memory it may use (0.05 to 0.8). */
    public static class ImageCacheParams {
        public final String uniqueName;
        /**
         * Used as is when setMemCacheSizePercent is not called.
         */
        public float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.05f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
            }
            this.memCacheSizePercent = percent;
        }
    }
}
