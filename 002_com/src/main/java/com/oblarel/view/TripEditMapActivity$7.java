package com.oblarel.view;

import com.oblarel.map.OverlayMarkLocation;
import com.google.android.maps.GeoPoint;

/**
 * Only the tapped index is used: the selected id is read from the track overlay, and the location,
 * name and site id are ignored.
 */
class TripEditMapActivity$7 implements OverlayMarkLocation.OnClickListener {
    final TripEditMapActivity activity;

    TripEditMapActivity$7(TripEditMapActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public void onLocationClick(GeoPoint location, String name, String siteId, int index) {
        this.activity.selectedTrackId = this.activity.overlayTrack.getTrackAt(index).id;
        TripEditMapActivity.updateSelectionState(this.activity, false);
        this.activity.refreshViews(false);
    }
}
