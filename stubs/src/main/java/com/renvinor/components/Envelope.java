/* Stand-in for the map engine's axis-aligned bounding box (com.renvinor core, outside code). */
package com.renvinor.components;

public class Envelope {
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;

    /** A single point. */
    public Envelope(double x, double y) {
        this(x, x, y, y);
    }

    public Envelope(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public Envelope(Envelope e) {
        this(e.minX, e.maxX, e.minY, e.maxY);
    }

    public Envelope(MutableEnvelope e) {
        this(e.minX, e.maxX, e.minY, e.maxY);
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    /** True if e lies wholly inside, edges included. */
    public boolean contains(Envelope e) {
        return e.minX >= minX && e.maxX <= maxX && e.minY >= minY && e.maxY <= maxY;
    }

    /** True if the two boxes share at least one point, edges included. */
    public boolean intersects(Envelope e) {
        return e.minX <= maxX && e.maxX >= minX && e.minY <= maxY && e.maxY >= minY;
    }

    @Override
    public String toString() {
        return "Envelope [minX=" + minX + ", maxX=" + maxX + ", minY=" + minY + ", maxY=" + maxY + "]";
    }
}
