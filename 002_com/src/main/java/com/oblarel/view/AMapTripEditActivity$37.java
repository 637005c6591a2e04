package com.oblarel.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the title field marks the title as being edited, so a touch on the map saves it
 * first.
 */
class AMapTripEditActivity$37 implements TextWatcher {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$37(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      this.activity.editingTitle = true;
   }

   @Override
   public void afterTextChanged(Editable s) {
   }
}
