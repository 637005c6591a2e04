package com.oblarel.blurry.internal;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * View helpers of the blur overlay.
 */
public final class Helper {

    private Helper() {
    }

    /** True when any of the sizes is 0, so there is nothing to draw. */
    public static boolean hasZero(int[] sizes) {
        for (int size : sizes) {
            if (size == 0) {
                return true;
            }
        }
        return false;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Fades the view in over the duration (ms). */
    public static void animate(View view, int duration) {
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(duration);
        view.startAnimation(alpha);
    }
}
