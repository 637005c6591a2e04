/*
 * Flattens the days of the static netWayPoints into one list of Track rows on a worker thread. On
 * the main thread it hands that same list to the adapter and to the activity, then sets the
 * adapter again. netWayPoints must be set before execute runs.
 */
package com.oblarel.view;

import android.os.AsyncTask;
import com.oblarel.bean.Track;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetTrack;
import java.util.ArrayList;
import java.util.List;

/**
 * For a trip opened from browsing: turns the way points of netWayPoints into the list's rows,
 * then lets onResume refresh.
 */
class AMapTripEditActivity$38 extends AsyncTask<Void, Void, Void> {
   final AMapTripEditActivity activity;
   private final List<Track> rows = new ArrayList<Track>();

   AMapTripEditActivity$38(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   protected Void doInBackground(Void... params) {
      int index = 0;
      for(NetDay day : AMapTripEditActivity.netWayPoints.days) {
         // Only the first track of each day is marked as a day start; a day with no tracks adds no
         // row.
         boolean dayStart = true;
         for(NetTrack netTrack : day.tracks) {
            Track track = new Track();
            track.netTrackId = netTrack.id;
            // A missing text becomes empty notes, so rows never hold null notes.
            track.notes = netTrack.text == null ? "" : netTrack.text;
            track.photo = netTrack.photo;
            track.time = netTrack.dateAdded;
            track.timeZone = netTrack.timeZone;
            track.sourceType = 3;
            track.type = 1;
            track.isDayStart = dayStart;
            track.dayIndex = day.day;
            // index runs across all days: two days of 2 and 3 tracks give 0 to 4.
            track.index = index++;
            dayStart = false;
            this.rows.add(track);
         }
      }
      return null;
   }

   @Override
   protected void onPostExecute(Void result) {
      // The adapter and the activity share one list object, so a later change through either one
      // is seen by both.
      this.activity.tripAdapter.tracks = this.rows;
      this.activity.tracks = this.rows;
      this.activity.listView.setAdapter(this.activity.tripAdapter);
      this.activity.needsLoad = false;
   }
}
