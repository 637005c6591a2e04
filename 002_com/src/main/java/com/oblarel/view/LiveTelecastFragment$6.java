package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.HttpTask;
import com.oblarel.utility.Logger;

/**
 * Cancel-recommend listener. requestCode carries the live id, boxed into obj for the handler.
 */
class LiveTelecastFragment$6 implements HttpTask.EventListener {
   final LiveTelecastFragment fragment;

   LiveTelecastFragment$6(LiveTelecastFragment fragment) {
      this.fragment = fragment;
   }

   public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
   }

   public void onReturnValues(String values, int requestCode, int returnCode) {
      Message message = new Message();
      // Code 0 sends an extra arg1 -1 message. A new Message follows because a sent one cannot be
      // reused.
      if(returnCode == 0) {
         message.arg1 = -1;
         this.fragment.handler.sendMessage(message);
         message = new Message();
      }

      // The arg1 3 result is always sent, so isRecommending is cleared on any outcome.
      message.arg1 = 3;
      message.obj = requestCode;
      if(returnCode == 200) {
         message.arg2 = 1;
      } else {
         message.arg2 = 0;
      }

      Logger.e("cancel return = " + values + "; requestcode = " + requestCode + "; return code = " + returnCode);
      this.fragment.handler.sendMessage(message);
   }

   public void onStart(int requestCode) {
   }
}
