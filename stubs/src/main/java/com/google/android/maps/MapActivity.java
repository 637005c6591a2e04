/*
 * Stand-in for Google Maps v1 com.google.android.maps.MapActivity: the Activity that hosts a
 * MapView. The stand-in needs no map service, so it adds only the method subclasses must answer.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    /** Whether the screen shows a route (the map service's terms asked for it). */
    protected abstract boolean isRouteDisplayed();
}
