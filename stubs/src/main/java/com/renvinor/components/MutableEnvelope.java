/* Stand-in for the map engine's growing bounding box (com.renvinor core, outside code). Empty until a point is added. */
package com.renvinor.components;

public class MutableEnvelope {
    double minX = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY;
    double minY = Double.POSITIVE_INFINITY;
    double maxY = Double.NEGATIVE_INFINITY;

    public MutableEnvelope() {
    }

    public MutableEnvelope(Envelope e) {
        if (e != null) {
            minX = e.minX;
            maxX = e.maxX;
            minY = e.minY;
            maxY = e.maxY;
        }
    }

    public void add(double x, double y) {
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    public void add(MapPos pos) {
        add(pos.x, pos.y);
    }
}
