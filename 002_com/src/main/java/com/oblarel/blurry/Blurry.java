/*
 * Blurs what a view shows and puts the result on screen. Composer blurs a ViewGroup and adds the
 * image as a tagged overlay child, and ImageComposer blurs a view into an ImageView. Both copy the
 * view's measured size into the BlurFactor, then blur either on the calling thread through
 * Blur.blur or through BlurTask with a callback. delete finds the overlay by its tag and removes
 * it.
 */
package com.oblarel.blurry;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblarel.blurry.internal.Blur;
import com.oblarel.blurry.internal.BlurFactor;
import com.oblarel.blurry.internal.BlurTask;
import com.oblarel.blurry.internal.Helper;

public class Blurry {
    private static final String TAG = "Blurry";
    public static class Composer {
        private Context context;
        private boolean animate;
        private View overlay;
        private BlurFactor factor;
        private int fadeDuration = 300;
        private boolean async;

        public Composer(Context context) {
            this.context = context;
            overlay = new View(context);
            // The tag is how delete later finds this overlay among the target's children.
            overlay.setTag(TAG);
            factor = new BlurFactor();
        }

        public void onto(final ViewGroup target) {
            // The target must already be measured: a zero size makes Blur.blur return null, and
            // the drawable then has no bitmap.
            factor.width = target.getMeasuredWidth();
            factor.height = target.getMeasuredHeight();
            if (async) {
                BlurTask.blurAsync(target, factor, new BlurTask.Callback() {
                    @Override
                    public void done(BitmapDrawable drawable) {
                        showBlurred(target, drawable);
                    }
                });
            } else { // ui-thread
                showBlurred(target, new BitmapDrawable(context.getResources(), Blur.blur(target, factor)));
            }
        }

        private void showBlurred(ViewGroup target, Drawable drawable) {
            Helper.setBackground(overlay, drawable);
            // The same overlay instance is added on each call, so delete must run before onto is
            // called again, or addView throws because the overlay already has a parent.
            target.addView(overlay);
            if (animate) {
                // Fades the overlay in over fadeDuration milliseconds, 300 by default.
                Helper.animate(overlay, fadeDuration);
            }
        }
    }

    public static class ImageComposer {
        private Context context;
        private View view;

        private BlurFactor factor;
        private boolean async;

        public ImageComposer(Context context, View view, BlurFactor factor, boolean async) {
            this.context = context;
            this.view = view;
            this.factor = factor;
            this.async = async;
        }

        public void into(final ImageView imageView) {
            // The size comes from the source view, not the ImageView, so the result matches the
            // source's dimensions.
            factor.width = view.getMeasuredWidth();
            factor.height = view.getMeasuredHeight();

            if (async) {
                BlurTask.blurAsync(view, factor, new BlurTask.Callback() {
                    @Override
                    public void done(BitmapDrawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }
                });
            } else { // ui-thread
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), Blur.blur(view, factor)));
            }
        }
    }

    public static void delete(ViewGroup target) {
        // Only the first view carrying the tag is removed.
        View overlay = target.findViewWithTag(TAG);
        if (overlay != null) {
            target.removeView(overlay);
        }
    }
}
