/*
 * Listener for the actions the keyboard sends from the title edit field.
 */
package com.oblarel.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done action saves the title.
 */
class AMapTripEditActivity$9 implements TextView.OnEditorActionListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$9(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // Only the done action is handled. Returning false leaves any other action, such as next, to
      // the default handling.
      if(actionId == EditorInfo.IME_ACTION_DONE) {
         this.activity.saveTitle();
         return true;
      }
      return false;
   }
}
