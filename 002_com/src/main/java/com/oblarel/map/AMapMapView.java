/*
 * Extends the AMap map view so that one listener hears about zoom changes. Each dispatchDraw
 * compares the current zoom level with the level kept from an earlier draw, and it calls
 * onZoomChanged(old, new) when they differ. The two-argument constructor also reports every map
 * change, passing the current level as both values. onPause also asks the runtime for garbage
 * collection.
 */
package com.oblarel.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MapViewListener;

public class AMapMapView extends MapView {
    /**
     * -1 means no draw has happened yet, so the first dispatchDraw only records the level and
     * reports nothing.
     */
    private int lastZoomLevel = -1;
    private OnChangeListener changeListener = null;
    
    public AMapMapView(Context context) {
        super(context);
    }

    public AMapMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Only this constructor registers the map listener, and each report it makes has equal old
        // and new levels, for example (12, 12).
        this.registerMapViewListener(new MapViewListener() {
            @Override
            public void onMapChanged() {
                if(changeListener!=null){
                    changeListener.onZoomChanged(getZoomLevel(), getZoomLevel());
                }
            }
        });
    }
    public AMapMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnChangeListener(OnChangeListener changeListener){
        this.changeListener = changeListener;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        super.dispatchDraw(canvas);
        
        int mZoom = this.getZoomLevel();
        if(lastZoomLevel == -1){
            lastZoomLevel = mZoom;
        } else {
            // The stored level moves only when a listener is set. A change made while no listener
            // is set is therefore reported later as (level before, current level).
            if(mZoom!=lastZoomLevel && this.changeListener != null){
                changeListener.onZoomChanged(lastZoomLevel, mZoom);
                lastZoomLevel = mZoom;
            }
        }
    }

    public interface OnChangeListener{
        void onZoomChanged(int oldZoom, int newZoom);
    }
  }
