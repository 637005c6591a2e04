/* Stand-in for Google Maps v1 com.google.android.maps.Projection: positions to pixels of a MapView and back. */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);

    float metersToEquatorPixels(float meters);
}
