/*
 * Touch listener that saves the title when a touch ends while the title is being edited.
 */
package com.oblarel.view;

import android.view.MotionEvent;
import android.view.View;

class AMapTripEditActivity$11 implements View.OnTouchListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$11(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      if(event.getAction() == MotionEvent.ACTION_UP && this.activity.editingTitle) {
         this.activity.saveTitle();
      }

      // Returning false lets the touched view go on handling the touch as usual.
      return false;
   }
}
