/*
 * A pluggable loader that fetches a network image for sharing and reports the start and the
 * resulting Bitmap to a listener. PlatformsActivityHelper may create one by reflection, so an
 * implementation needs a public no-argument constructor.
 */
package com.oblarel.socialshare;

import android.graphics.Bitmap;

/**
 * 用于图片分享加载网路图片
 */
public interface ImageLoader {

    void loadImage(String imageUrl, OnImageLoadListener listener);

    public interface OnImageLoadListener {

        void onStart();

        void onSuccess(Bitmap bitmap);
    }
}
