/*
 * Click handler that opens ChoseCoverActivity on request 45 to pick a trip cover, and does nothing
 * while SyncService reports a sync running. It reloads the tracks from currentTripCenter and
 * builds photo entries from them. An edited trip sends those entries or the activity's photoInfos,
 * plus its server id and mode 2. A new trip rebuilds the list from raw tracks and looks up its net
 * id. In both cases the cover is newCoverPath when set, else the trip's current cover.
 */
package com.oblarel.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.oblarel.bean.Track;
import com.oblarel.service.SyncService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AMapTripEditActivity$19 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$19(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if(!SyncService.isSyncing()) {
         Intent intent = new Intent();
         // Overwrites the activity's shared tracks list, which the track list click handler also
         // indexes.
         this.activity.tracks = this.activity.currentTripCenter.getTracks();
         if(this.activity.tracks.size() > 0) {
            // prepareTracks is applied only to a non-empty list.
            this.activity.tracks = this.activity.prepareTracks(this.activity.tracks);
         }

         ArrayList photoInfos = new ArrayList();
         Iterator iterator = this.activity.tracks.iterator();

         while(iterator.hasNext()) {
            Track track = (Track)iterator.next();
            ChosePhotoActivity.PhotoInfo info = new ChosePhotoActivity.PhotoInfo();
            info.path = track.bigPhoto;
            // The full-size photo is preferred; when it is empty, the small photo is used, and the
            // small photo is also the cover preview.
            if(TextUtils.isEmpty(info.path)) {
               info.path = track.photo;
            }

            info.coverPath = track.photo;
            photoInfos.add(info);
         }

         if(this.activity.isEditTrip) {
            // A non-null photoInfos on the activity is sent instead of the list built above.
            if(this.activity.photoInfos == null) {
               intent.putParcelableArrayListExtra("data", photoInfos);
            } else {
               intent.putParcelableArrayListExtra("data", this.activity.photoInfos);
            }

            intent.putExtra("mode", 2);
            intent.putExtra("trip_id", this.activity.currentTrip.netId);
            if(this.activity.newCoverPath != null) {
               intent.putExtra("cover", this.activity.newCoverPath);
            } else {
               intent.putExtra("cover", this.activity.currentTrip.cover);
            }
         } else {
            // A new trip rebuilds its list from raw tracks, with previews from the small photo
            // only and no cover path.
            List tripTracks = this.activity.currentTripCenter.getTracks();
            ArrayList tripPhotoInfos = new ArrayList();
            Iterator tripIterator = tripTracks.iterator();

            while(tripIterator.hasNext()) {
               Track track = (Track)tripIterator.next();
               ChosePhotoActivity.PhotoInfo info = new ChosePhotoActivity.PhotoInfo();
               info.path = track.photo;
                  tripPhotoInfos.add(info);
            }

            intent.putParcelableArrayListExtra("data", tripPhotoInfos);
            // The server id is looked up in NetIdDBManager by the local trip id with type 0.
            intent.putExtra("trip_id", this.activity.netIdDbManager.getNetId(this.activity.currentTrip.id, 0));
            if(this.activity.newCoverPath != null) {
               intent.putExtra("cover", this.activity.newCoverPath);
            } else {
               intent.putExtra("cover", this.activity.currentTrip.cover);
            }
         }

         intent.setClass(this.activity.activity, ChoseCoverActivity.class);
         this.activity.startActivityForResult(intent, 45);
      }

   }
}
