/*
 * Item click handler for the menu shown for an empty trip, with entries for preview, settings and
 * delete confirm; any other position only closes the dialog.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.AdapterView;

class AMapTripEditActivity$23 implements AdapterView.OnItemClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$23(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      switch(position) {
      case 0:
         this.activity.emptyMenuDialog.dismiss();
         this.activity.openPreview();
         break;
      case 1:
         this.activity.emptyMenuDialog.dismiss();
         this.activity.openSettings();
         break;
      // Position 2 here is delete, while in the trip menu position 2 is exit.
      case 2:
         this.activity.showDeleteConfirm();
         this.activity.emptyMenuDialog.dismiss();
         break;
      default:
         this.activity.emptyMenuDialog.dismiss();
      }

   }
}
