package com.oblarel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Screen measures and view capture.
 */
public class ViewUnit {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the view's whole content (e.g. a long web page) into a bitmap of the given size; an
     * opaque capture gets a white background first.
     */
    public static Bitmap captureView(View view, float width, float height, boolean transparent, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, config);
        Canvas canvas = new Canvas(bitmap);
        if (!transparent) {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }
}
