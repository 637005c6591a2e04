/*
 * Builds Track rows in the background from the static sharedWayPoints and hands them to the
 * adapter on the main thread in onPostExecute.
 */
package com.oblarel.view;

import android.os.AsyncTask;
import android.view.View;
import com.oblarel.bean.Track;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetTrack;
import java.util.ArrayList;
import java.util.List;

/**
 * For a trip opened from browsing: turns the way points of netWayPoints into the list's rows,
 * then lets onResume refresh.
 */
class TripEditActivity$38 extends AsyncTask<Void, Void, Void> {
   final TripEditActivity tripEditActivity;
   private final List<Track> rows = new ArrayList<Track>();

   TripEditActivity$38(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   protected Void doInBackground(Void... params) {
      // index runs across all days, so the second day's first point continues the count, e.g. 0,
      // 1, 2 then 3.
      int index = 0;
      for(NetDay day : TripEditActivity.sharedWayPoints.days) {
         // Only the first track of each day gets isDayStart true.
         boolean dayStart = true;
         for(NetTrack netTrack : day.tracks) {
            Track track = new Track();
            track.netTrackId = netTrack.id;
            track.notes = netTrack.text == null ? "" : netTrack.text;
            track.photo = netTrack.photo;
            track.time = netTrack.dateAdded;
            track.timeZone = netTrack.timeZone;
            track.sourceType = 3;
            track.type = 1;
            track.isDayStart = dayStart;
            track.dayIndex = day.day;
            track.index = index++;
            dayStart = false;
            this.rows.add(track);
         }
      }
      return null;
   }

   @Override
   protected void onPostExecute(Void result) {
      // Adapter and activity share one list instance, so later changes through either show in
      // both.
      this.tripEditActivity.tripAdapter.tracks = this.rows;
      this.tripEditActivity.tracks = this.rows;
      this.tripEditActivity.trackList.setAdapter(this.tripEditActivity.tripAdapter);
      // tripLoaded is cleared and the loading layout hidden only after the adapter is set.
      this.tripEditActivity.tripLoaded = false;
      this.tripEditActivity.loadingLayout.setVisibility(View.GONE);
   }
}
