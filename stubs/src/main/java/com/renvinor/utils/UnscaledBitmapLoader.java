/* Stand-in for the map engine's bitmap loader (com.renvinor core, outside code): resources decoded at their own
 * pixel size, not scaled to the screen density. */
package com.renvinor.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UnscaledBitmapLoader {
    public static Bitmap decodeResource(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
