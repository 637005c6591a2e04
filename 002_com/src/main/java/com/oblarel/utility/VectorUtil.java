/*
 * Sets a drawable resource, vector or not, on an ImageView. It uses the platform loader on API 21
 * and above and the support library's VectorDrawableCompat below that.
 */
package com.oblarel.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.widget.ImageView;

public class VectorUtil {

    public static void setVectorImage(ImageView imageView, @DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageResource(resId);
        } else {
            Context context = imageView.getContext();
            // Without a context the resources and theme are unavailable, so the view keeps its
            // current image.
            if (context != null) {
                Drawable vectorDrawable = VectorDrawableCompat.create(
                        context.getResources(), resId, context.getTheme());
                imageView.setImageDrawable(vectorDrawable);
            }
        }
    }
}
