/*
 * Positive button of the delete confirmation. An edited trip is deleted on the server right away
 * by its tripId. A local trip is handled on a background thread by DeleteTripTask, which first
 * stops a running sync. It then either clears the trip locally or asks the server, reporting back
 * through messageHandler or netListener.
 */
package com.oblarel.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.oblarel.R;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.net.NetTripManager;

class AMapTripEditActivity$28 implements DialogInterface.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$28(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if(this.activity.isEditTrip) {
         this.activity.progressDialog.show();
         (new NetTripManager(this.activity.getApplicationContext())).deleteTrip(this.activity.tripId, 12, this.activity.netListener);
      } else if(!this.activity.progressDialog.isShowing()) {
         this.activity.progressDialog.show();
         (new Thread(new DeleteTripTask(this))).start();
      }

   }

   /**
    * Runs off the main thread, so its local result goes back as a Message to messageHandler rather
    * than touching views.
    */
   static class DeleteTripTask implements Runnable {
      final AMapTripEditActivity$28 activity;

      DeleteTripTask(AMapTripEditActivity$28 listener) {
         this.activity = listener;
      }

      @Override
      public void run() {
         if(this.activity.activity.isSyncing) {
            Intent intent = new Intent();
            // The action_stop broadcast asks the sync to stop before the trip is removed.
            intent.setAction("action_stop");
            this.activity.activity.sendBroadcast(intent);
         }

         NetTripManager tripManager = new NetTripManager(this.activity.activity.getApplicationContext());
         // A result of -1 means the trip has no server id, as the check below uses.
         long netId = (new NetIdDBManager(this.activity.activity.getApplicationContext())).getNetId(this.activity.activity.currentTripCenter.getCurrentTrip().id, 0);
         // a trip that was never uploaded is only removed locally
         if(netId == -1L) {
            Message message = new Message();
            message.arg1 = 11;
            if(this.activity.activity.currentTripCenter.clearCurrentTrip()) {
               // arg1 11 tags the message, and arg2 carries the string to show: deleted when
               // clearCurrentTrip returns true, failed otherwise.
               message.arg2 = R.string.trip_deleted;
            } else {
               message.arg2 = R.string.trip_delete_failed;
            }

            this.activity.activity.messageHandler.sendMessage(message);
         } else {
            tripManager.deleteTrip(netId, 12, this.activity.activity.netListener);
         }
      }
   }
}
