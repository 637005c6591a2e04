/*
 * Passes a tap on the more button to showPopMenu of the owning editor and keeps no other state.
 */
package com.oblarel.view;

import android.view.View;

/**
 * The more button opens the trip menu.
 */
class TripEditActivity$6 implements View.OnClickListener {
   final TripEditActivity tripEditActivity;

   TripEditActivity$6(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void onClick(View view) {
      this.tripEditActivity.showPopMenu();
   }
}
