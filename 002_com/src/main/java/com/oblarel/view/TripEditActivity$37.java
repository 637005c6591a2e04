package com.oblarel.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the title field marks the title as being edited, so a touch on the map saves it
 * first.
 */
class TripEditActivity$37 implements TextWatcher {
   final TripEditActivity tripEditActivity;

   TripEditActivity$37(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      this.tripEditActivity.editingTitle = true;
   }

   @Override
   public void afterTextChanged(Editable s) {
   }
}
