/*
 * Stand-in for the old AMap SDK's com.amap.mapapi.map.MapActivity: the Activity that hosts a
 * MapView. The stand-in needs no map service, so it adds nothing to Activity.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
