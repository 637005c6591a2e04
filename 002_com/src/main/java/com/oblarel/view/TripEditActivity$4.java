/*
 * Passes a tap on the done button to finishEditing of the owning editor, which it holds from
 * construction.
 */
package com.oblarel.view;

import android.view.View;

/**
 * The done button: leaves the editor.
 */
class TripEditActivity$4 implements View.OnClickListener {
   final TripEditActivity tripEditActivity;

   TripEditActivity$4(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void onClick(View view) {
      this.tripEditActivity.finishEditing();
   }
}
