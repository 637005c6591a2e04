/*
 * Forwards image-loader callbacks to the fragment's handler so that view updates happen on its
 * thread. A finished bitmap becomes code 10 and a progress update becomes code 11. Both put in
 * arg2 the key the handler appends to its view tags.
 */
package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Message;

import com.oblarel.datacenter.ImageStorage$LoadImageCallback;

class NearbyLiveTelecastFragment$9 implements ImageStorage$LoadImageCallback {
    final NearbyLiveTelecastFragment fragment;

    NearbyLiveTelecastFragment$9(NearbyLiveTelecastFragment paramNearbyLiveTelecastFragment) {
        this.fragment = paramNearbyLiveTelecastFragment;
    }

    @Override
    public void onImageLoaded(Bitmap paramBitmap, int paramInt) {
        Message localMessage = new Message();
        localMessage.arg1 = 10;
        localMessage.arg2 = paramInt;
        localMessage.obj = paramBitmap;
        this.fragment.handler.sendMessage(localMessage);
    }

    @Override
    public void onProgress(int paramInt1, int paramInt2) {
        Message localMessage = new Message();
        localMessage.arg1 = 11;
        localMessage.arg2 = paramInt2;
        // The parameter roles swap here: paramInt2 is the tag key, and the boxed paramInt1 is the
        // value passed to setProgress.
        localMessage.obj = paramInt1;
        this.fragment.handler.sendMessage(localMessage);
    }
}
