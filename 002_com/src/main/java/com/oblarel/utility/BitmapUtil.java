/*
 * Decodes image files into bitmaps scaled down for a target size, and reshapes existing bitmaps.
 * decodeBounds reads only the image size into Options. decodeSampledBitmap reuses those Options to
 * pick a sample size through calculateInSampleSize and computeSampleSize, then decodes the pixels.
 * toCircle, copyBitmap and getProperBitmap make new bitmaps from existing ones.
 */
package com.oblarel.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil {
    /**
     * With inJustDecodeBounds set, BitmapFactory fills only the size fields and returns no pixels,
     * so this stays cheap even for large files.
     */
    public static BitmapFactory.Options decodeBounds(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options;
    }
    
    /**
     * options should come from decodeBounds so outWidth and outHeight are known; null options
     * decode the whole image at full size. A missing or unopenable file, or an OutOfMemoryError,
     * gives null.
     */
    public static Bitmap decodeSampledBitmap(String filePath, BitmapFactory.Options options, 
            int width, int height) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        }
        catch (FileNotFoundException exception) {
            return null;
        }
        
        int minSize = 0;
        int maxPixels = 0;
        
        if (options != null) {
            Rect rect = BitmapUtil.rectOf(width, height);
            width = rect.width();
            height = rect.height();
            // Sets the target longer side and pixel budget: width 800 and height 600 give minSize
            // 800 and maxPixels 480000.
            minSize = width > height ? width : height;
            maxPixels = width * height;
            int sampleSize = BitmapUtil.calculateInSampleSize(options, minSize, maxPixels);
            if (sampleSize > 0) {
                options.inSampleSize = sampleSize;
            }
            
            // The same Options object was used for bounds only; clearing the flag makes this call
            // decode pixels.
            options.inJustDecodeBounds = false;
        }
        
        Bitmap bitmap = null;
        
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
        }
        
        try {
            inputStream.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        
        return bitmap;
    }
    
    private static Rect rectOf(int width, int height) {
        return new Rect(0, 0, width, height);
    }
    
    /**
     * Rounds the raw factor up to a power of two while it is at most 8, and above that to a
     * multiple of 8: raw 3 gives 4, raw 10 gives 16.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, 
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
    
    /**
     * lowerBound is the least factor that fits the pixel budget, and upperBound the greatest that
     * keeps both sides at least minSideLength; -1 turns a limit off. For a 4000 x 3000 image with
     * 800 and 480000, lowerBound is ceil(sqrt(25)) = 5 and upperBound is min(5, 3) = 3. The budget
     * wins, so 5 is returned, and the caller rounds it to 8.
     */
    private static int computeSampleSize(BitmapFactory.Options options, 
            int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(width / minSideLength),
                        Math.floor(height / minSideLength));

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
    
    /**
     * Crops a centered square from a landscape bitmap, or the top square from a portrait one, and
     * masks it to a circle with a transparent outside. A null input, or any failure, gives null.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        
        int x = 0;
        int y = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = 0;
        int dstSide = 0;
        
        if (width <= height) {
            radius = width / 2;
            y = 0;
            x = 0;
            dstSide = width;
        } else {
            radius = height / 2;
            // For 300 x 200, x is 50, so the source is (50, 0, 250, 200) and the output is 200 x
            // 200 with radius 100.
            x = (width - height) / 2;
            y = 0;
            dstSide = height;
        }
        
        Bitmap output = null;
        
        try {
            output = Bitmap.createBitmap(dstSide, dstSide, Bitmap.Config.ARGB_8888);
            
            Canvas canvas = new Canvas(output);
            
            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect srcRect = new Rect(x, y, width - x, y+dstSide);
            final Rect dstRect = new Rect(0, 0, dstSide, dstSide);
            final RectF dstRectF = new RectF(dstRect);
            
            paint.setAntiAlias(true);
            
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // A rounded rectangle whose corner radius is half its side draws a full circle; SRC_IN
            // then keeps the bitmap's pixels only where that circle is.
            canvas.drawRoundRect(dstRectF, radius, radius, paint);
            
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            System.gc();
            output = null;
        }
        catch (Throwable e) {
            e.printStackTrace();
            System.gc();
            output = null;
        }
        
        return output;
    }

    /**
     * Returns a separate immutable bitmap of the same size. createScaledBitmap can hand back the
     * source itself at unchanged size, so that case is copied explicitly. A null or failing input
     * gives null.
     */
    public static Bitmap copyBitmap(Bitmap originalBitmap) {
        Bitmap scaleBitmap = null;
        try {
            scaleBitmap = Bitmap.createScaledBitmap(originalBitmap,
                    originalBitmap.getWidth(),
                    originalBitmap.getHeight(),
                    true);
            if (scaleBitmap == originalBitmap) {
                scaleBitmap = originalBitmap.copy(originalBitmap.getConfig(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return scaleBitmap;
    }

    /** The bounds of the image file (decodeBounds under the name the image loader calls). */
    public static BitmapFactory.Options readImageInfo(String filePath) {
        return decodeBounds(filePath);
    }

    public static Bitmap decodeBitmap(String filePath, BitmapFactory.Options options, int width, int height) {
        return decodeSampledBitmap(filePath, options, width, height);
    }

    /**
     * A copy of the bitmap at most 1280 pixels on its long side, to keep after the loader takes
     * the original back.
     */
    public static Bitmap getProperBitmap(Bitmap bitmap) {
        // A 2560 x 1920 bitmap gives scale 0.5 and 1280 x 960; smaller images keep scale 1 and
        // come back as a copy. Math.max(1, ...) keeps tiny sides from rounding to 0.
        float scale = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return result == bitmap ? bitmap.copy(bitmap.getConfig(), false) : result;
    }

    public static Bitmap compress(Bitmap bitmap) {
        return getProperBitmap(bitmap);
    }
}
