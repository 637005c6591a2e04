package com.oblarel.blurry.internal;

import android.graphics.Color;

/**
 * Defaults give the largest intrinsic blur radius at full resolution with no tint.
 */
public class BlurFactor {
    public int width;
    public int height;

    // blur radius
    public int radius = 25;
    // down-sampling rate
    public int downSampling = 1;
    // overlay blur color
    public int color = Color.TRANSPARENT;
}
