package com.oblarel.view;

import android.view.View;

/**
 * Click handler that hides the end-of-trip guide and then opens the activity's menu through
 * showMenu.
 */
class AMapTripEditActivity$18 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$18(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.endGuideLayout.setVisibility(View.GONE);
      this.activity.showMenu();
   }
}
