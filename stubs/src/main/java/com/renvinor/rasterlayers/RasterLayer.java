/* Stand-in for the map engine's raster layer base (com.renvinor core, outside code): tiles of zoom levels
 * minZoom..maxZoom, fetched by subclasses on the shared tile pool. */
package com.renvinor.rasterlayers;

import com.renvinor.components.Components;
import com.renvinor.components.MapTile;
import com.renvinor.layers.Layer;
import com.renvinor.projections.Projection;
import com.renvinor.tasks.Task;

import java.util.Collections;
import java.util.List;

public abstract class RasterLayer extends Layer {
    protected int minZoom;
    protected int maxZoom;
    protected final int id;
    protected String location;
    /** Added to tile ids so that the tiles of layers with different ids don't share cache entries. */
    protected long tileIdOffset;
    private volatile List drawData = Collections.EMPTY_LIST;

    protected RasterLayer(Projection projection, int minZoom, int maxZoom, int id, String location) {
        super(projection);
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.id = id;
        this.location = location;
        this.tileIdOffset = ((long) id) << 32;
    }

    /** Starts loading one tile; the task puts the image into the caches when done. */
    public abstract void fetchTile(MapTile tile);

    protected void executeFetchTask(Task task) {
        Components c = components;
        if (c != null) {
            c.rasterTaskPool.execute(task);
        }
    }

    public long getTileIdOffset() {
        return tileIdOffset;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /** The zoom level of the current view, within minZoom..maxZoom. */
    public int getZoomLevel() {
        Components c = components;
        int zoom = c == null ? minZoom : (int) c.mapRenderers.getMapRenderer().getZoom();
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    /** The tiles to draw, as RasterLayer$TileDrawData. */
    public void setDrawData(List drawData) {
        this.drawData = drawData;
    }

}
