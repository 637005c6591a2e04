/* Stand-in for the map engine's raster tile address (com.renvinor core, outside code). */
package com.renvinor.components;

public class MapTile {
    public final int x;
    public final int y;
    public final int zoom;
    /** Unique over all zoom levels: the tiles of the levels above come first, then y * 2^zoom + x. */
    public final long id;

    public MapTile(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.id = (((1L << (2 * zoom)) - 1) / 3) + ((long) y << zoom) + x;
    }
}
