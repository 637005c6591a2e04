/*
 * Item click on the track list opens AMapTripAddWayPointActivity in mode 2 for the tapped track.
 * It passes the track's id and big photo and the trip's edit and privacy state, and waits on
 * request code 20.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.oblarel.bean.Track;
import com.oblarel.utility.Logger;

class AMapTripEditActivity$13 implements AdapterView.OnItemClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$13(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // position 0 is the list header
      if(this.activity.tracks != null && position - 1 >= 0 && position - 1 < this.activity.tracks.size()) {
         // Example: position 3 maps to tracks index 2; position 0 or a position past the list
         // fails the bounds check, and nothing opens.
         Track track = this.activity.tracks.get(position - 1);
         Intent intent = new Intent();
         intent.setClass(this.activity.activity, AMapTripAddWayPointActivity.class);
         intent.putExtra("mode", 2);
         intent.putExtra("isEditTrip", this.activity.isEditTrip);
         intent.putExtra("trip_privacy", this.activity.tripPrivacy);
         intent.putExtra("id", track.id);
         Logger.debug("debug", "track.bigPhoto = " + track.bigPhoto);
         intent.putExtra("bigPhotoUri", track.bigPhoto);
         this.activity.startActivityForResult(intent, 20);
      }

   }
}
