/*
 * Confirm listener of the delete dialog. An edited trip is deleted on the server by tripId with
 * code 12. Otherwise a DeleteTripTask on a new thread looks up the current trip's net id in the
 * database away from the UI thread. Both paths show the progress dialog first, and the second path
 * starts only when no progress dialog is already showing.
 */
package com.oblarel.view;

import android.content.DialogInterface;
import android.os.Message;

import com.oblarel.R;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.net.NetTripManager;

class TripEditActivity$28 implements DialogInterface.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$28(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.tripEditActivity.isEditTrip) {
            this.tripEditActivity.progressDialog.show();
            new NetTripManager(this.tripEditActivity.getApplicationContext()).deleteTrip(this.tripEditActivity.tripId, 12, this.tripEditActivity.netListener);
        } else if (!this.tripEditActivity.progressDialog.isShowing()) {
            this.tripEditActivity.progressDialog.show();
            new Thread(new DeleteTripTask(this)).start();
        }
    }

    /**
     * Runnable that reaches the activity through the listener and reports only through
     * messageHandler, never through views, because it runs off the main thread.
     */
    static class DeleteTripTask implements Runnable {
        final TripEditActivity$28 deleteListener;

        DeleteTripTask(TripEditActivity$28 deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public void run() {
            NetTripManager netTripManager = new NetTripManager(this.deleteListener.tripEditActivity.getApplicationContext());
            long tripId = new NetIdDBManager(this.deleteListener.tripEditActivity.getApplicationContext()).getNetId(this.deleteListener.tripEditActivity.currentTripCenter.getCurrentTrip().id, 0);
            // -1 means the trip was never synced, so only the local copy is deleted
            if (tripId == -1) {
                Message msg = new Message();
                // arg2 holds the string resource to show, chosen by whether deleteCurrentTrip
                // succeeded; the handler's case 11 shows it as a toast and closes the screen.
                msg.arg1 = 11;
                if (this.deleteListener.tripEditActivity.currentTripCenter.deleteCurrentTrip()) {
                    msg.arg2 = R.string.trip_deleted;
                } else {
                    msg.arg2 = R.string.trip_delete_failed;
                }
                this.deleteListener.tripEditActivity.messageHandler.sendMessage(msg);
                return;
            }
            // A synced trip is deleted on the server with the same code 12 that the edit path
            // uses.
            netTripManager.deleteTrip(tripId, 12, this.deleteListener.tripEditActivity.netListener);
        }
    }
}
