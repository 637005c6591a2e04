/*
 * Listens for editor actions on a text field and passes only the done action to the owning
 * TripEditActivity's saveTripName.
 */
package com.oblarel.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done action saves the title.
 */
class TripEditActivity$9 implements TextView.OnEditorActionListener {
   final TripEditActivity tripEditActivity;

   TripEditActivity$9(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      if(actionId == EditorInfo.IME_ACTION_DONE) {
         this.tripEditActivity.saveTripName();
         // Returning true consumes the done action. Any other action returns false, so the field
         // handles it as usual.
         return true;
      }
      return false;
   }
}
