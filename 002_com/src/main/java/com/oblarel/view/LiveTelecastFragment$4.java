package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.utility.Logger;

/**
 * Feed listener. requestCode goes straight into arg1, so 1 reaches the handler's refresh branch
 * and 0 its load-more branch.
 */
class LiveTelecastFragment$4 implements HttpTask.EventListener {
   final LiveTelecastFragment fragment;

   LiveTelecastFragment$4(LiveTelecastFragment fragment) {
      this.fragment = fragment;
   }

   public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
   }

   public void onReturnValues(String values, int requestCode, int returnCode) {
      Logger.e("live values is " + values);
      Message message = new Message();
      message.arg1 = requestCode;
      // Only HTTP 200 parses the body. Any other code sends arg2 0 with no obj, which shows the
      // error toast.
      if(requestCode == 1) {
         if(returnCode == 200) {
            message.arg2 = 1;
            message.obj = BeanFactory.parseGroupedFeeds(values);
         } else {
            message.arg2 = 0;
         }
      }

      if(requestCode == 0) {
         if(returnCode == 200) {
            message.arg2 = 1;
            message.obj = BeanFactory.parseGroupedFeeds(values);
         } else {
            message.arg2 = 0;
         }
      }

      this.fragment.handler.sendMessage(message);
   }

   public void onStart(int requestCode) {
   }
}
