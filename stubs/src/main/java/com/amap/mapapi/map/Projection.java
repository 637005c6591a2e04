/* Stand-in for the old AMap SDK's com.amap.mapapi.map.Projection: positions to pixels of a MapView and back. */
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);

    float metersToEquatorPixels(float meters);
}
