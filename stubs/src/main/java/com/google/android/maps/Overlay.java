/* Stand-in for Google Maps v1 com.google.android.maps.Overlay: something a MapView draws and offers taps to. */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when the tap is handled, which stops it reaching the overlays beneath. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
