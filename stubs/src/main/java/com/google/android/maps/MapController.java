/* Stand-in for Google Maps v1 com.google.android.maps.MapController: moves and zooms its MapView (no animation). */
package com.google.android.maps;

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
