package com.oblarel.view;

/**
 * Runs once a trip has ended or was deleted: reads the trip centre again off the main thread,
 * so the next screen finds no ended trip.
 */
class TripEditActivity$39 implements Runnable {
   final TripEditActivity tripEditActivity;

   TripEditActivity$39(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void run() {
      this.tripEditActivity.currentTripCenter.loadCurrentTrip();
   }
}
