package com.oblarel.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Calls onChange when the centre or the zoom level seen at draw time differs from the last one
 * recorded, with the old and the new zoom level.
 */
public class GoogleMapView extends MapView {
    private int lastZoomLevel = -1;
    private GeoPoint lastCenter = null;
    private OnChangeListener changeListener = null;

    public GoogleMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int zoom = getZoomLevel();
        GeoPoint center = getMapCenter();
        // The first draw only records the view.
        if (lastZoomLevel != -1 && (zoom != lastZoomLevel || !center.equals(lastCenter))
                && changeListener != null) {
            changeListener.onChange(lastZoomLevel, zoom);
        }
        lastZoomLevel = zoom;
        lastCenter = center;
    }

    public interface OnChangeListener {
        void onChange(int oldZoom, int newZoom);
    }
}
