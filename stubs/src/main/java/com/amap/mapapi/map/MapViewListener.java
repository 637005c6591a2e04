/* Stand-in for the old AMap SDK's com.amap.mapapi.map.MapViewListener: told when a MapView's centre or zoom changes. */
package com.amap.mapapi.map;

public interface MapViewListener {
    void onMapChanged();
}
