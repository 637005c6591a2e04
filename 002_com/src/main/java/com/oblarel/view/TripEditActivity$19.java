/*
 * Click listener that opens the cover chooser with the trip's photos. It reloads the tracks from
 * the trip center, orders them through markTrackOrder and turns each one into a PhotoInfo. For a
 * trip being edited it sends those photos or an earlier chosen set, plus the trip's net id and
 * mode 2. Otherwise it builds a simpler photo list and looks up the net id locally. The cover is
 * the chosen path if there is one, else the trip's stored cover, and the result comes back under
 * request code 45.
 */
package com.oblarel.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.oblarel.bean.Track;
import com.oblarel.service.SyncService;
import com.oblarel.view.ChosePhotoActivity.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

class TripEditActivity$19 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$19(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        // While SyncService reports a sync in progress the click does nothing at all, with no
        // message to the user.
        if (!SyncService.isSyncing()) {
            Intent intent = new Intent();
            this.tripEditActivity.tracks = this.tripEditActivity.currentTripCenter.getTracks();
            // markTrackOrder is skipped for an empty list, which then yields an empty photo list.
            if (this.tripEditActivity.tracks.size() > 0) {
                this.tripEditActivity.tracks = this.tripEditActivity.markTrackOrder(this.tripEditActivity.tracks);
            }
            ArrayList<PhotoInfo> pendingPhotos = new ArrayList<>();
            for (Track track : this.tripEditActivity.tracks) {
                PhotoInfo pi = new PhotoInfo();
                pi.path = track.bigPhoto;
                // The large photo is the preferred path; when bigPhoto is null or empty the path
                // falls back to the small photo, which is also used as the cover path in every
                // case.
                if (TextUtils.isEmpty(pi.path)) {
                    pi.path = track.photo;
                }
                pi.coverPath = track.photo;
                pi.photoId = track.photoId;
                pendingPhotos.add(pi);
            }
            if (this.tripEditActivity.isEditTrip) {
                // A selection already kept in chosenPhotos takes precedence over the freshly built
                // list.
                if (this.tripEditActivity.chosenPhotos == null) {
                    intent.putParcelableArrayListExtra("data", pendingPhotos);
                } else {
                    intent.putParcelableArrayListExtra("data", this.tripEditActivity.chosenPhotos);
                }
                intent.putExtra("mode", 2);
                intent.putExtra("trip_id", this.tripEditActivity.currentTrip.netId);
                if (this.tripEditActivity.coverPath != null) {
                    intent.putExtra("cover", this.tripEditActivity.coverPath);
                } else {
                    intent.putExtra("cover", this.tripEditActivity.currentTrip.cover);
                }
            } else {
                // For a trip not being edited, the tracks are read again and each PhotoInfo
                // carries only the small photo and its id, with no cover path.
                List<Track> tempTracks = this.tripEditActivity.currentTripCenter.getTracks();
                ArrayList<PhotoInfo> noTripPhotos = new ArrayList<>();
                for (Track t : tempTracks) {
                    PhotoInfo pi = new PhotoInfo();
                    pi.path = t.photo;
                    pi.photoId = t.photoId;
                    noTripPhotos.add(pi);
                }
                intent.putParcelableArrayListExtra("data", noTripPhotos);
                // The net id is looked up in the local id mapping by the trip's local id, instead
                // of being read from currentTrip.netId.
                intent.putExtra("trip_id", this.tripEditActivity.netIdDbManager.getNetId(this.tripEditActivity.currentTrip.id, 0));
                if (this.tripEditActivity.coverPath != null) {
                    intent.putExtra("cover", this.tripEditActivity.coverPath);
                } else {
                    intent.putExtra("cover", this.tripEditActivity.currentTrip.cover);
                }
            }
            intent.setClass(this.tripEditActivity.activity, ChoseCoverActivity.class);
            this.tripEditActivity.startActivityForResult(intent, 45);
        }
    }
}
