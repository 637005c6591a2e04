package com.oblarel.view;

/**
 * Runs once a trip has ended or was deleted: reads the trip centre again off the main thread,
 * so the next screen finds no ended trip.
 */
class AMapTripEditActivity$39 implements Runnable {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$39(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.currentTripCenter.loadCurrentTrip();
   }
}
