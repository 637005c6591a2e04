package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.oblarel.R;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.Utility;

/**
 * Dispatches on arg1, as the reply handling posts it: 20 ends the trip (arg2 1 is success, obj
 * the ended NetTrip), 12 deletes it (arg2 1 is success), 11 toasts arg2 and closes the screen,
 * 21 closes progress, 41 toasts that a photo never became ready and -1 that the server failed.
 */
class AMapTripEditActivity$32 extends Handler {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$32(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message msg) {
      if(msg.arg1 == -1) {
         this.activity.dismissProgress();
         Utility.showToast(this.activity.activity, R.string.trip_server_error);
      } else if(msg.arg1 == 20) {
         this.activity.dismissProgress();
         if(msg.arg2 == 1) {
            Utility.showToast(this.activity.getApplicationContext(), R.string.trip_ended);
            Intent intent = new Intent();
            intent.setAction("action_ongoing");
            this.activity.sendBroadcast(intent);
            NetTrip netTrip = (NetTrip)msg.obj;
            // The share screen opens only for a trip with at least one way point.
            if(netTrip != null && netTrip.wayPoint > 0) {
               Intent endTripIntent = new Intent();
               endTripIntent.setClass(this.activity.activity, ShareEndTripActivity.class);
               endTripIntent.putExtra("id", netTrip.id);
               endTripIntent.putExtra("name", netTrip.name);
               endTripIntent.putExtra("citys", Utility.formatCities(netTrip.cities));
               endTripIntent.putExtra("date", Utility.formatDate(netTrip.dateAdded) + " " + netTrip.dayCount + this.activity.getString(R.string.trip_days_suffix));
               endTripIntent.putExtra("cover", netTrip.coverImage);
               endTripIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               this.activity.startActivity(endTripIntent);
            }
            // The ended trip leaves this phone.
            if(!this.activity.isEditTrip) {
               this.activity.currentTripCenter.finishTrip();
            }
            this.activity.clearTripName();
            this.activity.activity.finish();
            this.activity.overridePendingTransition(R.anim.trip_slide_left_in, R.anim.trip_slide_right_out);
            this.activity.startLoadThread();
            return;
         }
         // On failure the trip is reopened.
         this.activity.currentTrip.ended = false;
         this.activity.currentTripCenter.updateTrip(this.activity.currentTrip);
         this.activity.coverEditIcon.setVisibility(View.VISIBLE);
         Utility.showToast(this.activity.getApplicationContext(), R.string.trip_end_failed);
      } else if(msg.arg1 == 12) {
         this.activity.dismissProgress();
         if(msg.arg2 == 1) {
            Utility.showToast(this.activity.getApplicationContext(), R.string.trip_deleted);
            Intent intent = new Intent();
            intent.putExtra("finish_flag", true);
            this.activity.setResult(Activity.RESULT_OK, intent);
            // Outside edit mode, or when the deleted trip is the one on this phone, the local
            // trip goes too.
            if(!this.activity.isEditTrip || (this.activity.currentTripCenter.getCurrentTrip() != null
                  && this.activity.netIdDbManager.getNetId(this.activity.currentTripCenter.getCurrentTrip().id, 0) == this.activity.tripId)) {
               this.activity.currentTripCenter.deleteCurrentTrip();
               this.activity.clearTripName();
            }
            this.activity.activity.finish();
            this.activity.overridePendingTransition(R.anim.trip_slide_left_in, R.anim.trip_slide_right_out);
            this.activity.startLoadThread();
            return;
         }
         Utility.showToast(this.activity.getApplicationContext(), R.string.trip_delete_failed);
      } else if(msg.arg1 == 11) {
         Utility.showToast(this.activity.activity, msg.arg2);
         this.activity.dismissProgress();
         this.activity.activity.finish();
         this.activity.overridePendingTransition(R.anim.trip_slide_left_in, R.anim.trip_slide_right_out);
         this.activity.clearTripName();
      } else if(msg.arg1 == 21) {
         this.activity.dismissProgress();
      } else if(msg.arg1 == 41) {
         Utility.showToast(this.activity.activity, R.string.trip_photo_not_ready);
      }
   }
}
