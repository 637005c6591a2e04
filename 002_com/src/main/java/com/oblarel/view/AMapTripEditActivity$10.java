/*
 * Key listener that saves the trip title when the back key reaches the watched view.
 */
package com.oblarel.view;

import android.view.KeyEvent;
import android.view.View;

class AMapTripEditActivity$10 implements View.OnKeyListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$10(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      // back key
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         this.activity.saveTitle();
      }

      // Returning false leaves the event unconsumed, so the back key still acts; onKey fires for
      // both key down and key up, so saveTitle can run twice.
      return false;
   }
}
