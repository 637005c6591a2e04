/*
 * Lays out a row of circular avatars that overlap by a fixed amount inside a FrameLayout. It
 * inflates one holder per image and hands each image with its index to the caller's
 * ImageProcessor, which fills in its content.
 */
package com.oblarel.view.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.view.customview.CircleGifDraweeView;

public class OverlapImageHelper {
    interface ImageProcessor {
        void processImage(CircleGifDraweeView image, int index);
    }

    public static void layOverlapImages(Context context, FrameLayout containerLayout, int offsetDp, int imageSizeDp, int imageAmount, ImageProcessor imageProcessor) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest pixel: 10 dp at density 2.0 gives 20 px,
        // and 10 dp at 1.5 gives 15 px.
        int offset = (int) (offsetDp * density + 0.5f);
        int imageSize = (int) (imageSizeDp * density + 0.5f);
        // added from last to first so the first image ends up drawn on top
        for (int i = imageAmount - 1; i >= 0; i--) {
            RelativeLayout imageHolder = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.discovery_great_user_item, containerLayout, false);
            CircleGifDraweeView image = (CircleGifDraweeView) imageHolder.findViewById(R.id.ivGreatUserAvatar);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
            // Image i starts at i*(size-offset) px, so neighbours overlap by offset px; with size
            // 40 and offset 10, images start at 0, 30 and 60.
            layoutParams.setMargins((imageSize - offset) * i, 0, 0, 0);
            containerLayout.addView(imageHolder, layoutParams);
            imageProcessor.processImage(image, i);
        }
    }
}
