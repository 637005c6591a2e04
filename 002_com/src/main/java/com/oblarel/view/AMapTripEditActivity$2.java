/*
 * Click handler that saves the title only when the edit field holds text, then always leaves
 * through exitActivity.
 */
package com.oblarel.view;

import android.text.TextUtils;
import android.view.View;

class AMapTripEditActivity$2 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$2(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if(!TextUtils.isEmpty(this.activity.titleEdit.getText().toString())) {
         this.activity.saveTitle();
      }

      this.activity.exitActivity();
   }
}
