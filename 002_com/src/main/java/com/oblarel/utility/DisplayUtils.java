/*
 * Reads screen size, density and status bar height from the window manager's default display.
 */
package com.oblarel.utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DisplayUtils {
    private static final String TAG = "DisplayUtils";

    public static Display getDisplay(Context context) {
        // "window" is the value of Context.WINDOW_SERVICE.
        final WindowManager mWM = (WindowManager)context.getSystemService("window");
        return mWM.getDefaultDisplay();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        Display display = getDisplay(context);
        return display.getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        Display display = getDisplay(context);
        return display.getHeight();
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metric = getDisplayMetrics(context);
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int)(dp * metric.density + 0.5f);
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        final Display display = getDisplay(context);
        final DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        return metric;
    }

    /**
     * Reads the id of the framework's internal status_bar_height dimension by reflection and
     * converts it to pixels. If the class, field or resource is unavailable, the error is printed
     * and 0 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            height = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return height;
    }
}
