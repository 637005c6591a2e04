package com.oblarel.socialshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers of the WeChat platforms: reads a local image file and encodes a thumbnail.
 */
class ImageUtil {

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * PNG bytes of the bitmap; with recycle set, the bitmap is recycled once encoded.
     */
    static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        return com.oblarel.utility.ImageUtility.bitmapToPngBytes(bitmap, recycle);
    }
}
