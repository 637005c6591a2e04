package com.oblarel.view;

import android.view.View;

/**
 * Zooms the map out one level, down to level 3 at most; refreshes keep the new level.
 */
class AMapTripEditActivity$7 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$7(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if(this.activity.zoomLevel > 3) {
         this.activity.zoomLevel--;
         this.activity.mapView.getController().setZoom(this.activity.zoomLevel);
      }
   }
}
