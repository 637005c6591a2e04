/*
 * Callback that receives a fetched Bitmap on success, or a bare failure.
 */
package com.oblarel.http;

import android.graphics.Bitmap;

public interface ImageResponseListener {
    public void onSuccess(Bitmap response);

    public void onFailure();
}
