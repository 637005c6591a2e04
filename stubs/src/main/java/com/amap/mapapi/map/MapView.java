/*
 * Stand-in for the old AMap SDK's com.amap.mapapi.map.MapView, a renderer: it shows no map tiles.
 * It keeps the centre and zoom level that its MapController sets, projects between positions and
 * its pixels for its size (mapstandin.MapSurface), draws its overlays in list order, offers a tap to
 * them from the top one down, lays out child views at map positions (MapView.LayoutParams), and
 * tells its MapViewListeners when the centre or zoom level changes.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mapstandin.MapSurface;

public class MapView extends MapSurface {
    private final List<MapViewListener> listeners = new ArrayList<MapViewListener>();
    private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            return MapView.this.toPixels(in.getLatitudeE6(), in.getLongitudeE6(), out);
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            int[] position = MapView.this.fromPixels(x, y);
            return new GeoPoint(position[0], position[1]);
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return metersToPixels(meters);
        }
    };

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(centerLatE6(), centerLonE6());
    }

    public void registerMapViewListener(MapViewListener listener) {
        listeners.add(listener);
    }

    /** The stand-in holds no tiles, so there is nothing to stop or release. */
    public void onPause() {
    }

    /** The stand-in holds no tiles, so there is nothing to restart. */
    public void onResume() {
    }

    void moveTo(GeoPoint point) {
        moveTo(point.getLatitudeE6(), point.getLongitudeE6());
    }

    void setZoomLevel(int zoomLevel) {
        zoomTo(zoomLevel);
    }

    @Override
    protected void onViewportChanged() {
        for (MapViewListener listener : new ArrayList<MapViewListener>(listeners)) {
            listener.onMapChanged();
        }
    }

    @Override
    protected void drawOverlays(Canvas canvas) {
        for (Overlay overlay : snapshot()) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    protected void onTapAt(int x, int y) {
        GeoPoint point = projection.fromPixels(x, y);
        List<Overlay> list = snapshot();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).onTap(point, this)) {
                return;
            }
        }
    }

    @Override
    protected Point childAnchor(View child, Point out) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (params.point != null) {
            projection.toPixels(params.point, out);
        } else {
            out.set(0, 0);
        }
        return out;
    }

    @Override
    protected int childAlignment(View child) {
        return ((LayoutParams) child.getLayoutParams()).alignment;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
    }

    private List<Overlay> snapshot() {
        synchronized (overlays) {
            return new ArrayList<Overlay>(overlays);
        }
    }

    /**
     * A child view's place: its alignment (Gravity bits) on a map position (on the view's top-left
     * corner when there is no position).
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
