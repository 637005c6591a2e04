/*
 * Stand-in for Google Maps v1 com.google.android.maps.ItemizedOverlay: draws the marker at each item
 * that the subclass creates, its bottom centre on the item's position, and turns a tap on a marker
 * into onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable marker;

    public ItemizedOverlay(Drawable defaultMarker) {
        marker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Point pixel = new Point();
        for (int i = 0; i < size(); i++) {
            mapView.getProjection().toPixels(createItem(i).getPoint(), pixel);
            marker.setBounds(markerBounds(pixel));
            marker.draw(canvas);
        }
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(point, null);
        Point pixel = new Point();
        for (int i = size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(createItem(i).getPoint(), pixel);
            if (markerBounds(pixel).contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    /** A tap on the marker of item index; true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    private Rect markerBounds(Point pixel) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        return new Rect(pixel.x - w / 2, pixel.y - h, pixel.x - w / 2 + w, pixel.y);
    }
}
