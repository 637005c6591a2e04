/*
 * Item click handler for the trip menu dialog. Its four entries are preview, settings, exit
 * confirm and delete confirm, and any other position only closes the dialog.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.AdapterView;

class AMapTripEditActivity$22 implements AdapterView.OnItemClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$22(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      switch(position) {
      case 0:
         this.activity.tripMenuDialog.dismiss();
         this.activity.openPreview();
         break;
      case 1:
         this.activity.tripMenuDialog.dismiss();
         this.activity.openSettings();
         break;
      // For exit and delete, the confirm dialog is shown before the menu closes; the first two
      // entries close the menu first.
      case 2:
         this.activity.showExitConfirm();
         this.activity.tripMenuDialog.dismiss();
         break;
      case 3:
         this.activity.showDeleteConfirm();
         this.activity.tripMenuDialog.dismiss();
         break;
      default:
         this.activity.tripMenuDialog.dismiss();
      }

   }
}
