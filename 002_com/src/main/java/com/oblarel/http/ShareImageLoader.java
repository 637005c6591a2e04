/*
 * Adapts FrescoManager's bitmap fetch to the social-share ImageLoader interface, using the
 * application instance as the context.
 */
package com.oblarel.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.oblarel.CrashApplication;
import com.oblarel.socialshare.ImageLoader;

public class ShareImageLoader implements ImageLoader {
    @Override
    public void loadImage(String url, final OnImageLoadListener listener) {
       // An empty or null url and a failed fetch both end in listener.onStart(), so in those cases
       // the listener never receives a bitmap.
       if (TextUtils.isEmpty(url)) {
           listener.onStart();
       } else {
           FrescoManager.loadUrl(url).fetchBitmap(CrashApplication.getInstance(), new ImageResponseListener() {
               @Override
               public void onSuccess(Bitmap response) {
                   listener.onSuccess(response);
               }

               @Override
               public void onFailure() {
                   listener.onStart();
               }
           });
       }
    }
}
