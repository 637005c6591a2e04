/* Stand-in for the map engine's map view (com.renvinor core; a GL view and renderer, not rebuilt). It is a plain view
 * that draws nothing; it holds the map's components and moves the stand-in renderer's camera. */
package com.renvinor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvinor.components.Bounds;
import com.renvinor.components.Components;
import com.renvinor.components.Constraints;
import com.renvinor.components.MapPos;
import com.renvinor.components.Options;
import com.renvinor.layers.Layers;
import com.renvinor.projections.Projection;
import com.renvinor.renderers.AnimationQueue;
import com.renvinor.renderers.MapRenderer;

public class MapView extends View {
    /** Pixels a tile side takes on the screen, at the zoom levels of whole tiles. */
    private static final int TILE_PIXELS = 256;

    private Components components;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComponents(Components components) {
        this.components = components;
    }

    public Components getComponents() {
        return components;
    }

    public Layers getLayers() {
        return components.layers;
    }

    public Options getOptions() {
        return components.options;
    }

    public Constraints getConstraints() {
        return components.constraints;
    }

    private MapRenderer renderer() {
        return components.mapRenderers.getMapRenderer();
    }

    /** The view is shown: the layers start working out what is in view. */
    public void startMapping() {
        components.layers.startMapping();
    }

    public void stopMapping() {
        components.layers.stopMapping();
    }

    /** Ends the camera moves under way where they stand. */
    public void stopAnimations() {
        AnimationQueue queue = renderer().getAnimationQueue();
        for (int type = 0; type < 4; type++) {
            queue.cancelAnimations(type);
        }
    }

    public void setFocusPoint(MapPos pos) {
        renderer().setMapFocusPoint(pos.x, pos.y);
    }

    public void setBoundingBox(Bounds bounds, boolean integerZoom) {
        setBoundingBox(bounds, integerZoom, 0);
    }

    /**
     * Centres the camera on bounds (in map units) at the highest zoom that shows them whole. With nothing drawn the
     * move is not shown step by step: the animations are queued for durationMs and finished at once.
     */
    public void setBoundingBox(Bounds bounds, boolean integerZoom, int durationMs) {
        Projection projection = components.layers.getProjection();
        MapPos min = projection.toScreenPos(bounds.minX, bounds.minY);
        MapPos max = projection.toScreenPos(bounds.maxX, bounds.maxY);
        double widthPx = getWidth() > 0 ? getWidth() : TILE_PIXELS;
        double heightPx = getHeight() > 0 ? getHeight() : TILE_PIXELS;
        // At zoom z the screen-unit world of 1,000,000 is 2^z tiles of TILE_PIXELS pixels wide.
        double zoomX = Math.log(widthPx * 1000000.0 / (TILE_PIXELS * Math.max(1e-9, Math.abs(max.x - min.x)))) / Math.log(2);
        double zoomY = Math.log(heightPx * 1000000.0 / (TILE_PIXELS * Math.max(1e-9, Math.abs(max.y - min.y)))) / Math.log(2);
        float zoom = (float) Math.min(zoomX, zoomY);
        if (integerZoom) {
            zoom = (float) Math.floor(zoom);
        }
        AnimationQueue queue = renderer().getAnimationQueue();
        queue.addPositionAnimation(0, Math.max(1, durationMs), bounds.getCenter());
        queue.addFloatAnimation(2, Math.max(1, durationMs), zoom);
        queue.finishAnimations();
    }
}
