package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.HttpTask;
import com.oblarel.utility.Logger;

/**
 * Unfollow listener. requestCode is the live id.
 */
class LiveTelecastFragment$8 implements HttpTask.EventListener {
   final LiveTelecastFragment fragment;

   LiveTelecastFragment$8(LiveTelecastFragment fragment) {
      this.fragment = fragment;
   }

   public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
   }

   public void onReturnValues(String values, int requestCode, int returnCode) {
      Message message = new Message();
      // Only code 0 skips the update. Any other code is sent as arg2 1 and marks the user
      // unfollowed.
      if(returnCode == 0) {
         message.arg1 = -1;
      } else {
         message.arg1 = 5;
         message.arg2 = 1;
         message.obj = requestCode;
      }

      Logger.debug("debug", "cancel return values = " + values + "; return code = " + returnCode);
      this.fragment.handler.sendMessage(message);
   }

   public void onStart(int requestCode) {
   }
}
