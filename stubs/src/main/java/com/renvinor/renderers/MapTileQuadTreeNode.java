/* Stand-in for the map engine's node of the tile quadtree (com.renvinor core, outside code): a tile with its square
 * in screen units, where zoom level 0 spans -500,000..500,000. Children: 0 lower left, 1 lower right, 2 upper right,
 * 3 upper left; tile rows count from the top. */
package com.renvinor.renderers;

import com.renvinor.components.MapTile;

public class MapTileQuadTreeNode extends MapTile {
    public MapTileQuadTreeNode parent;
    public final int childIndex;
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;
    public final double midX;
    public final double midY;
    /** Half the diagonal. */
    public final double radius;
    public MapTileQuadTreeNode lowerLeft;
    public MapTileQuadTreeNode lowerRight;
    public MapTileQuadTreeNode upperRight;
    public MapTileQuadTreeNode upperLeft;
    /** Distance from the camera, for sorting. */
    public float distance;

    /** A root node; worldOffset -1 and 1 are the neighbouring copies of the world. */
    public MapTileQuadTreeNode(int worldOffset) {
        super(0, 0, 0);
        parent = null;
        childIndex = 0;
        minX = -500000 + worldOffset * 1000000.0;
        maxX = minX + 1000000;
        minY = -500000;
        maxY = 500000;
        midX = (minX + maxX) / 2;
        midY = 0;
        radius = Math.sqrt(2) * 500000;
    }

    public MapTileQuadTreeNode(MapTileQuadTreeNode parent, int childIndex) {
        super(parent.x * 2 + (childIndex == 1 || childIndex == 2 ? 1 : 0),
                parent.y * 2 + (childIndex == 0 || childIndex == 1 ? 1 : 0), parent.zoom + 1);
        this.parent = parent;
        this.childIndex = childIndex;
        boolean right = childIndex == 1 || childIndex == 2;
        boolean upper = childIndex == 2 || childIndex == 3;
        minX = right ? parent.midX : parent.minX;
        maxX = right ? parent.maxX : parent.midX;
        minY = upper ? parent.midY : parent.minY;
        maxY = upper ? parent.maxY : parent.midY;
        midX = (minX + maxX) / 2;
        midY = (minY + maxY) / 2;
        radius = parent.radius / 2;
    }
}
