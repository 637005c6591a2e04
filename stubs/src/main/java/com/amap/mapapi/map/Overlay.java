/* Stand-in for the old AMap SDK's com.amap.mapapi.map.Overlay: something a MapView draws and offers taps to. */
package com.amap.mapapi.map;

import android.graphics.Canvas;

import com.amap.mapapi.core.GeoPoint;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when the tap is handled, which stops it reaching the overlays beneath. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
