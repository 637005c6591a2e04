package com.oblarel.view;

import android.view.View;

/**
 * Zooms the map in one level, down to level 19 at most; refreshes keep the new level.
 */
class AMapTripEditActivity$6 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$6(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if(this.activity.zoomLevel < 19) {
         this.activity.zoomLevel++;
         this.activity.mapView.getController().setZoom(this.activity.zoomLevel);
      }
   }
}
