package com.oblarel.view;

import com.oblarel.R;
import android.view.View;

/**
 * Click handler that closes the activity and plays a slide-right exit animation.
 */
class AMapTripEditActivity$16 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$16(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.activity.finish();
      // overridePendingTransition is called right after finish() so it replaces the default exit
      // animation.
      this.activity.overridePendingTransition(R.anim.trip_slide_left_in, R.anim.trip_slide_right_out);
   }
}
