/*
 * Sorts each reply by request id; only 12, 21 and 22 reach messageHandler as a Message, while 999
 * and way point replies are handled here and any other id is dropped.
 */
package com.oblarel.view;

import android.os.Message;
import com.oblarel.bean.Track;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.bean.NetWayPoints;
import org.json.JSONObject;

/**
 * Replies of the editor's requests: 999 the trip as the server has it (its privacy), 21 a saved
 * title or cover, 22 the ended trip, 12 the deleted trip, and 1000 + i a way point uploaded by
 * syncTrackToNet. Results go on to messageHandler.
 */
class TripEditActivity$36 implements HttpTask.EventListener {
   final TripEditActivity tripEditActivity;

   TripEditActivity$36(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void onStart(int requestId) {
   }

   @Override
   public void onReturnValues(String json, int requestId, int statusCode) {
      Message msg = new Message();
      if(requestId == 999) {
         if(statusCode == 200) {
            NetWayPoints wayPoints = BeanFactory.parseWayPoints(json);
            if(wayPoints != null) {
               this.tripEditActivity.tripPrivacy = wayPoints.privacy;
            }
         }
         return;
      } else if(requestId == 22 || requestId == 12) {
         msg.arg1 = requestId;
         // arg2 is 1 for status 200 and 0 otherwise, and only a successful end (22) carries the
         // parsed trip in obj.
         msg.arg2 = statusCode == 200 ? 1 : 0;
         if(requestId == 22 && statusCode == 200) {
            msg.obj = BeanFactory.parseTrip(json);
         }
      } else if(requestId == 21) {
         // A failed save is sent as arg1 -1 rather than 21.
         msg.arg1 = statusCode == 200 ? 21 : -1;
      } else if(requestId >= 1000) {
         if(statusCode == 200) {
            // The track index is requestId minus 1000, so reply 1003 updates track 3.
            Track track = this.tripEditActivity.currentTripCenter.getTrack(requestId - 1000);
            try {
               // If the body has no "id" that getLong can read, the exception is caught and the
               // track keeps needUpload true, so it stays marked for upload.
               long netId = new JSONObject(json).getLong("id");
               if(track != null) {
                  track.netTrackId = netId;
                  track.needUpload = false;
                  this.tripEditActivity.currentTripCenter.saveTrack(track);
               }
            } catch(Exception e) {
               e.printStackTrace();
            }
         }
         return;
      } else {
         return;
      }
      this.tripEditActivity.messageHandler.sendMessage(msg);
   }

   @Override
   public void onReturnBytes(byte[] bytes, int requestId, int statusCode) {
   }
}
