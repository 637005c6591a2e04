package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.HttpTask;
import com.oblarel.utility.Logger;

/**
 * Recommend listener. requestCode carries the live id, boxed into obj for the handler.
 */
class LiveTelecastFragment$5 implements HttpTask.EventListener {
   final LiveTelecastFragment fragment;

   LiveTelecastFragment$5(LiveTelecastFragment fragment) {
      this.fragment = fragment;
   }

   public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
   }

   public void onReturnValues(String values, int requestCode, int returnCode) {
      Message message = new Message();
      // Code 0 first sends an arg1 -1 message. A fresh Message is then built because the sent one
      // now belongs to the queue.
      if(returnCode == 0) {
         message.arg1 = -1;
         this.fragment.handler.sendMessage(message);
         message = new Message();
      }

      // The arg1 2 result is always sent, so isRecommending is reset on failure as well.
      message.arg1 = 2;
      message.obj = requestCode;
      if(returnCode == 200) {
         message.arg2 = 1;
      } else {
         message.arg2 = 0;
      }

      Logger.e("like return = " + values + "; requestcode = " + requestCode + "; return code = " + returnCode);
      this.fragment.handler.sendMessage(message);
   }

   public void onStart(int requestCode) {
   }
}
