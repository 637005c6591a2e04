package com.oblarel.view.customview.photodraweeview;

import android.view.View;

/**
 * Told of a single tap on the photo itself, as fractions (0 to 1) of its width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
