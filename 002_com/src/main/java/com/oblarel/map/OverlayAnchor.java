/*
 * A Google Maps itemized overlay with one marker per track. The base class builds the items
 * through size and createItem, and each marker sits at the track's earth coordinates with the
 * photo as title and the notes as snippet. draw and onTap only hand on to the base class.
 */
package com.oblarel.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.oblarel.bean.Track;
import com.oblarel.utility.LocationUtility;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class OverlayAnchor extends ItemizedOverlay<OverlayItem> {
    
    private List<Track> tracks;

    public OverlayAnchor(Drawable marker, List<Track> tracks) {
    	super(marker);
    	this.tracks = tracks;
    }

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}

	@Override
	protected OverlayItem createItem(int i) {
		// The base class supplies i from 0 to size() - 1, and the list is read live on each call.
		Track track = tracks.get(i);
		OverlayItem overlayItem = new OverlayItem(LocationUtility.toGeoPoint(track.earthLatitude, track.earthLongitude),
				track.photo, track.notes);
		return overlayItem;
	}

	@Override
	public int size() {
		return tracks.size();
	}

	@Override
	protected boolean onTap(int index) {
		return super.onTap(index);
	}
}
