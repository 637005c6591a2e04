/* Stand-in for the map engine's map-unit rectangle given as left, top, right, bottom (com.renvinor core, outside code). */
package com.renvinor.components;

public class Bounds {
    public final double minX;
    public final double maxY;
    public final double maxX;
    public final double minY;

    public Bounds(double left, double top, double right, double bottom) {
        this.minX = left;
        this.maxY = top;
        this.maxX = right;
        this.minY = bottom;
    }

    public double getWidth() {
        return maxX - minX;
    }

    public MapPos getCenter() {
        return new MapPos((minX + maxX) / 2, (minY + maxY) / 2);
    }

    @Override
    public String toString() {
        return "Bounds [left=" + minX + ", top=" + maxY + ", right=" + maxX + ", bottom=" + minY + "]";
    }
}
