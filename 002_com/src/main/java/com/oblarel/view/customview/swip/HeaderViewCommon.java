/*
 * A simpler refresh header showing one animated drawable. The drawable is started once at
 * inflation on Honeycomb and later. A drag only makes the header visible, a refresh start only
 * sets a flag, and completion clears view animations. Back-to-top movement is ignored.
 */
package com.oblarel.view.customview.swip;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.oblarel.R;

public class HeaderViewCommon extends com.oblarel.view.customview.swip.HeaderViewBase {
    public static final String TAG = "HeaderViewCommon";

    private ImageView refreshImage;
    boolean refreshing = false;

    public HeaderViewCommon(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        inflate(getContext(), R.layout.bread_header_common, this);
        refreshImage = (ImageView) findViewById(R.id.bread_refresh_image);
        // Below Honeycomb, the image keeps whatever the layout gives it, and no drawable is
        // started here.
        if (isSupported()) {
            refreshImage.setImageResource(R.drawable.header_bread_common_image);
            Drawable drawable = refreshImage.getDrawable();
            if (drawable instanceof Animatable) {
                Animatable animatable = (Animatable) drawable;
                animatable.start();
            }
        }
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    public void onRefreshStart() {
        markRefreshing();
    }

    private void markRefreshing() {
        refreshing = true;
    }

    @Override
    public void onDragDown(float dragDistance) {
        // The drag distance is ignored; any drag only reveals the header.
        setVisibility(VISIBLE);
    }

    @Override
    public void onRefreshComplete() {
        // Clears view animations on the image and on the header itself.
        refreshImage.clearAnimation();
        clearAnimation();
    }

    @Override
    public void onBackToTop(float percentLeftToTop) {
    }
}
