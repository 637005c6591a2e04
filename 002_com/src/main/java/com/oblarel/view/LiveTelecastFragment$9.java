package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Message;

import com.oblarel.datacenter.ImageStorage;

/**
 * Forwards image callbacks to the handler. position becomes arg2, which the handler appends to the
 * "img" and "pb" tags.
 */
class LiveTelecastFragment$9 implements ImageStorage.LoadImageCallback {
   final LiveTelecastFragment fragment;

   LiveTelecastFragment$9(LiveTelecastFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onImageLoaded(Bitmap bitmap, int position) {
      Message message = new Message();
      message.arg1 = 10;
      message.arg2 = position;
      message.obj = bitmap;
      this.fragment.handler.sendMessage(message);
   }

   @Override
   public void onProgress(int progress, int position) {
      Message message = new Message();
      message.arg1 = 11;
      message.arg2 = position;
      // Boxed because the handler unboxes obj as an Integer.
      message.obj = Integer.valueOf(progress);
      this.fragment.handler.sendMessage(message);
   }
}
