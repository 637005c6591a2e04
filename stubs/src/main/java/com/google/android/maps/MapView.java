/*
 * Stand-in for Google Maps v1 com.google.android.maps.MapView, a renderer: it shows no map tiles.
 * It keeps the centre and zoom level that its MapController sets, projects between positions and
 * its pixels for its size (mapstandin.MapSurface), draws its overlays in list order, offers a tap to
 * them from the top one down, and lays out child views at map positions (MapView.LayoutParams).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mapstandin.MapSurface;

public class MapView extends MapSurface {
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

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    /** No zoom buttons are shown by the stand-in. */
    public void displayZoomControls(boolean takeFocus) {
    }

    void moveTo(GeoPoint point) {
        moveTo(point.getLatitudeE6(), point.getLongitudeE6());
    }

    void setZoomLevel(int zoomLevel) {
        zoomTo(zoomLevel);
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
        out.offset(params.x, params.y);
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
     * A child view's place: its alignment (Gravity bits) on a map position, moved by x and y pixels
     * (on the view's top-left corner when there is no position).
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int CENTER = Gravity.CENTER;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int alignment;
        public int x;
        public int y;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
