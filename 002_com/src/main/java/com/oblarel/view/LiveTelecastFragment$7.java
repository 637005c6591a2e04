package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.HttpTask;
import com.oblarel.utility.Logger;

/**
 * Follow listener. requestCode is the live id.
 */
class LiveTelecastFragment$7 implements HttpTask.EventListener {
   final LiveTelecastFragment fragment;

   LiveTelecastFragment$7(LiveTelecastFragment fragment) {
      this.fragment = fragment;
   }

   public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
   }

   public void onReturnValues(String values, int requestCode, int returnCode) {
      Message message = new Message();
      // Only code 0 skips the update. Every other code, not just 200, is sent as arg2 1 and marks
      // the user followed.
      if(returnCode == 0) {
         message.arg1 = -1;
      } else {
         message.arg1 = 4;
         message.arg2 = 1;
         message.obj = requestCode;
      }

      Logger.debug("debug", "add return values = " + values + "; return code = " + returnCode);
      this.fragment.handler.sendMessage(message);
   }

   public void onStart(int requestCode) {
   }
}
