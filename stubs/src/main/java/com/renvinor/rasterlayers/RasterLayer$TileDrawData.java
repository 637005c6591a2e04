/* Stand-in for the map engine's description of one tile to draw (com.renvinor core, outside code). */
package com.renvinor.rasterlayers;

import java.nio.FloatBuffer;

public class RasterLayer$TileDrawData {
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;
    public final long tileId;
    public final FloatBuffer texCoords;

    public RasterLayer$TileDrawData(double minX, double maxX, double minY, double maxY, long tileId, FloatBuffer texCoords) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.tileId = tileId;
        this.texCoords = texCoords;
    }
}
