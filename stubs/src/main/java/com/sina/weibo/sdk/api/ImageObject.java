/* Stand-in for the Weibo SDK's image object of a share (a share service, not rebuilt): an image path or the
   image's PNG bytes. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public String imagePath;
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = bitmap == null ? null : png(bitmap);
    }
}
