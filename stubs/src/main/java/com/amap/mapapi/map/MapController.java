/* Stand-in for the old AMap SDK's com.amap.mapapi.map.MapController: moves and zooms its MapView (no animation). */
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point);
    }

    public void animateTo(GeoPoint point) {
        mapView.moveTo(point);
    }

    public void setZoom(int zoomLevel) {
        mapView.setZoomLevel(zoomLevel);
    }
}
