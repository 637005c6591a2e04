/*
 * Produces a blurred bitmap in two ways, from a view's drawing cache or from a given bitmap. Both
 * first draw the source shrunk by downSampling and tinted with factor.color, then run
 * RenderScript's intrinsic blur with factor.radius and copy the result back into the same bitmap.
 * The view version scales the result back up to the factor's full size, the bitmap version returns
 * it at the reduced size. Exceptions in the blur stage are swallowed, so a returned bitmap may be
 * only shrunk and tinted; a zero reduced size returns null.
 */
package com.oblarel.blurry.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class Blur {
    public static Bitmap blur(View view, BlurFactor factor) {
        // Integer division: width 1080 with downSampling 4 gives 270, but width 3 gives 0 and the
        // method returns null; downSampling 0 throws ArithmeticException.
        int width = factor.width / factor.downSampling;
        int height = factor.height / factor.downSampling;
        if (Helper.hasZero(new int[]{width, height})) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets the full-size cache be drawn at 0,0 and land shrunk: 1080 × 0.25
        // = 270.
        canvas.scale(1 / (float) factor.downSampling, 1 / (float) factor.downSampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // SRC_ATOP tints only where the source has pixels; the default transparent color leaves
        // the image unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(factor.color, PorterDuff.Mode.SRC_ATOP));

        try {
            view.buildDrawingCache();
            final Bitmap drawingCache = view.getDrawingCache();
            // If no cache can be built, drawing throws and is caught, leaving the bitmap empty.
            canvas.drawBitmap(drawingCache, 0, 0, paint);
            drawingCache.recycle();
            view.destroyDrawingCache();

            RenderScript rs = RenderScript.create(view.getContext());
            // Input wraps the bitmap and output is a separate allocation of the same type, because
            // the intrinsic reads one and writes the other.
            Allocation overlayAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, overlayAlloc.getType());
            ScriptIntrinsicBlur blurInstance = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            blurInstance.setInput(overlayAlloc);
            // ScriptIntrinsicBlur accepts radii above 0 up to 25; anything else throws and is
            // caught, so the bitmap stays unblurred.
            blurInstance.setRadius(factor.radius);
            blurInstance.forEach(output);
            output.copyTo(bitmap);

            rs.destroy();
        } catch (Exception e) {
            // 出错时忽略，不中断程序
        }

        // With downSampling 4 the 270-pixel result is stretched with filtering back to 1080, and
        // the small bitmap is recycled.
        if (factor.downSampling == 1) {
            return bitmap;
        }
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, factor.width, factor.height, true);
        bitmap.recycle();
        return scaled;
    }

    /**
     * Blurs a bitmap; a factor without a size takes the bitmap's. The source is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap source, BlurFactor factor) {
        // A factor size of 0 or less falls back to the source's size before dividing.
        int width = (factor.width > 0 ? factor.width : source.getWidth()) / factor.downSampling;
        int height = (factor.height > 0 ? factor.height : source.getHeight()) / factor.downSampling;
        if (Helper.hasZero(new int[]{width, height})) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(factor.color, PorterDuff.Mode.SRC_ATOP));
        // A null source rect draws the whole source stretched into the reduced rect, so the
        // shrinking happens here instead of through canvas scaling.
        new Canvas(bitmap).drawBitmap(source, null, new Rect(0, 0, width, height), paint);
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            script.setRadius(factor.radius);
            script.forEach(output);
            output.copyTo(bitmap);
            rs.destroy();
        } catch (Exception e) {
            // 出错时返回未模糊的图
        }
        // No scaling back: with downSampling 4 a 1080-wide source yields a 270-wide result.
        return bitmap;
    }
}
