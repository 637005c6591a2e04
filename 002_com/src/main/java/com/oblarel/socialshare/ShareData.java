/*
 * A mutable bundle of share content: a title, text, an image given as a URL, a path or a Bitmap,
 * and web, audio and video URLs. The has checks treat null and empty strings alike. copy, which
 * clone also returns, builds a new instance that shares the same string references.
 */
package com.oblarel.socialshare;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class ShareData {
    public String title;
    public String text;
    public String imageUrl;
    public String imagePath;
    public Bitmap bitmap;
    public String webUrl;
    public String audioUrl;
    public String videoUrl;

    public ShareData() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    public boolean hasImage() {
        // Returns true when either image string is non-empty, or when the bitmap exists and is not
        // recycled. For example, both strings null with a recycled bitmap gives false.
        return !(TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(imagePath)) || (bitmap != null && !bitmap.isRecycled());
    }

    public boolean hasWebUrl() {
        return !TextUtils.isEmpty(webUrl);
    }

    public boolean hasAudioUrl() {
        return !TextUtils.isEmpty(audioUrl);
    }

    public boolean hasVideoUrl() {
        return !TextUtils.isEmpty(videoUrl);
    }

    protected ShareData copy() {
        ShareData data = new ShareData();
        data.title = copyString(title);
        data.text = copyString(text);
        data.imageUrl = copyString(imageUrl);
        data.imagePath = copyString(imagePath);
        // A recycled bitmap is skipped, so the copy's bitmap stays null. A usable bitmap is passed
        // through Bitmap.createBitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            data.bitmap = Bitmap.createBitmap(bitmap);
        }
        data.webUrl = copyString(webUrl);
        data.audioUrl = copyString(audioUrl);
        data.videoUrl = copyString(videoUrl);
        return data;
    }

    /**
     * Strings are immutable, so returning the same reference gives the copy equal values.
     */
    private String copyString(String src) {
        return src;
    }
}
