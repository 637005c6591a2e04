/*
 * Handler that applies background and network results to the edit screen, choosing by msg.arg1.
 * Negative codes are server errors, 22 is the end-trip reply, 12 the delete reply, 11 a local-only
 * delete, 40 a loaded track image, 21 only closes progress, 41 a photo-not-ready notice, and 1000
 * and above report photo import progress. For 22 and 12, arg2 equal to 1 means success. Success
 * closes the screen with the slide transition and clears the stored trip name.
 */
package com.oblarel.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.Utility;

class TripEditActivity$32 extends Handler {
    final TripEditActivity tripEditActivity;

    TripEditActivity$32(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    @TargetApi(11)
    public void handleMessage(Message msg) {
        // -2 hides the loading layout and -1 closes the progress dialog; both show the same
        // server-error toast.
        if (msg.arg1 == -2) {
            this.tripEditActivity.loadingLayout.setVisibility(View.GONE);
            Utility.showToast(this.tripEditActivity.activity, R.string.trip_server_error);
        } else if (msg.arg1 == -1) {
            this.tripEditActivity.dismissProgress();
            Utility.showToast(this.tripEditActivity.activity, R.string.trip_server_error);
        } else if (msg.arg1 == 22) {
            this.tripEditActivity.dismissProgress();
            if (msg.arg2 == 1) {
                Utility.showToast(this.tripEditActivity.getApplicationContext(), R.string.trip_ended);
                Intent intent = new Intent();
                intent.setAction("action_ongoing");
                this.tripEditActivity.sendBroadcast(intent);
                // On success msg.obj must be the ended NetTrip; the share screen opens only when
                // it has at least one waypoint, so a trip with wayPoint 0 goes straight to
                // closing.
                NetTrip netTrip = (NetTrip) msg.obj;
                if (netTrip.wayPoint > 0) {
                    Intent endTripIntent = new Intent();
                    endTripIntent.setClass(this.tripEditActivity.activity, ShareEndTripActivity.class);
                    endTripIntent.putExtra("id", netTrip.id);
                    endTripIntent.putExtra("name", netTrip.name);
                    endTripIntent.putExtra("citys", Utility.formatCities(netTrip.cities));
                    // The date extra joins the formatted start date, a space, the day count and
                    // the day suffix, so a 3-day trip reads as its date, a space, 3 and the
                    // suffix.
                    endTripIntent.putExtra("date", Utility.formatDate(netTrip.dateAdded) + " " + netTrip.dayCount + this.tripEditActivity.getString(R.string.trip_days_suffix));
                    endTripIntent.putExtra("cover", netTrip.coverImage);
                    endTripIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    this.tripEditActivity.startActivity(endTripIntent);
                }
                this.tripEditActivity.clearTripName();
                this.tripEditActivity.activity.finish();
                this.tripEditActivity.overridePendingTransition(R.anim.trip_slide_left_in, R.anim.trip_slide_right_out);
                this.tripEditActivity.startBackgroundTask();
                return;
            }
            // On failure, the ended flag set before the request is undone and saved, and the
            // bottom actions and end button come back so the user can try again.
            this.tripEditActivity.currentTrip.ended = false;
            this.tripEditActivity.currentTripCenter.updateTrip(this.tripEditActivity.currentTrip);
            this.tripEditActivity.bottomActions.setVisibility(View.VISIBLE);
            this.tripEditActivity.endTripButton.setVisibility(View.VISIBLE);
            Utility.showToast(this.tripEditActivity.getApplicationContext(), R.string.trip_end_failed);
        } else if (msg.arg1 == 12) {
            this.tripEditActivity.dismissProgress();
            if (msg.arg2 == 1) {
                Utility.showToast(this.tripEditActivity.getApplicationContext(), R.string.trip_deleted);
                Intent intent = new Intent();
                intent.putExtra("finish_flag", true);
                // RESULT_OK with finish_flag is set before finish so that the calling screen
                // receives it.
                this.tripEditActivity.setResult(Activity.RESULT_OK, intent);
                this.tripEditActivity.activity.finish();
                this.tripEditActivity.overridePendingTransition(R.anim.trip_slide_left_in, R.anim.trip_slide_right_out);
                // For an edited trip, the local current trip is removed only when its net id
                // equals tripId: a current trip mapped to 57 with tripId 57 is deleted, while any
                // other id keeps it and also skips clearing the name and the background task.
                if (this.tripEditActivity.isEditTrip) {
                    if (this.tripEditActivity.currentTripCenter.getCurrentTrip() != null) {
                        long oldTripId = new NetIdDBManager(this.tripEditActivity.getApplicationContext()).getNetId(this.tripEditActivity.currentTripCenter.getCurrentTrip().id, 0);
                        if (this.tripEditActivity.tripId == oldTripId) {
                            this.tripEditActivity.currentTripCenter.deleteCurrentTrip();
                            this.tripEditActivity.clearTripName();
                            this.tripEditActivity.startBackgroundTask();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // A trip not being edited is the current trip itself, so it is removed locally
                // after every successful server delete.
                this.tripEditActivity.currentTripCenter.deleteCurrentTrip();
                this.tripEditActivity.clearTripName();
                this.tripEditActivity.startBackgroundTask();
                return;
            }
            Utility.showToast(this.tripEditActivity.getApplicationContext(), R.string.trip_delete_failed);
        } else if (msg.arg1 == 11) {
            // arg2 is a string resource id here, chosen by DeleteTripTask from the outcome of the
            // local delete.
            Utility.showToast(this.tripEditActivity.activity, msg.arg2);
            this.tripEditActivity.dismissProgress();
            this.tripEditActivity.activity.finish();
            this.tripEditActivity.overridePendingTransition(R.anim.trip_slide_left_in, R.anim.trip_slide_right_out);
            this.tripEditActivity.clearTripName();
        } else if (msg.arg1 == 40) {
            // The image view is found by a tag built from arg2 plus "im", so arg2 5 looks for
            // "5im"; when no view carries that tag, the bitmap is dropped.
            ImageView trackIm = (ImageView) this.tripEditActivity.trackList.findViewWithTag(msg.arg2 + "im");
            if (trackIm != null) {
                Bitmap bitmap = (Bitmap) msg.obj;
                trackIm.setTag(R.id.readyimg_tag, Boolean.valueOf(true));
                trackIm.setImageBitmap(bitmap);
            }
        } else if (msg.arg1 == 21) {
            this.tripEditActivity.dismissProgress();
        } else if (msg.arg1 >= 1000) {
            // photo import progress: arg1 is 1000 plus the zero-based index of the imported photo
            int progress = (msg.arg1 - 1000) + 1;
            // arg2 1 means the photo was imported: the counter shows progress over photoTotal, and
            // a Track in msg.obj is appended and scrolled to. Any other arg2 means msg.obj is an
            // error text.
            if (msg.arg2 == 1) {
                this.tripEditActivity.statusText.setText(progress + "/" + this.tripEditActivity.photoTotal);
                if (!(msg.obj == null || !(msg.obj instanceof Track))) {
                    Track track = (Track) msg.obj;
                    this.tripEditActivity.tripAdapter.tracks.add(track);
                    this.tripEditActivity.tripAdapter.notifyDataSetChanged();
                    this.tripEditActivity.trackList.setSelection(this.tripEditActivity.tripAdapter.getCount());
                }
            } else {
                Utility.showTextToast(this.tripEditActivity.getApplicationContext(), (String) msg.obj);
            }
            // The loading dialog closes and the trip view refreshes only when progress reaches
            // photoTotal; arg1 1004 with photoTotal 5 is the last photo, whether or not that
            // import succeeded.
            if (progress == this.tripEditActivity.photoTotal) {
                if (this.tripEditActivity.loadingDialog != null && this.tripEditActivity.loadingDialog.isShowing()) {
                    this.tripEditActivity.loadingDialog.dismiss();
                }
                this.tripEditActivity.refreshTripView();
            }
        } else if (msg.arg1 == 41) {
            Utility.showToast(this.tripEditActivity.activity, R.string.trip_photo_not_ready);
        }
    }
}
