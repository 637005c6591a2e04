/* Stand-in for the map engine's 2D geometry helpers (com.renvinor core, outside code). */
package com.renvinor.utils;

import com.renvinor.components.MapPos;

public class GeomUtils {
    /** The point of the segment (x1, y1)-(x2, y2) nearest to (px, py). */
    public static MapPos nearestPointOnSegment(double x1, double y1, double x2, double y2, double px, double py) {
        double dx = x2 - x1, dy = y2 - y1;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return new MapPos(x1 + t * dx, y1 + t * dy);
    }

    public static double distanceToSegment(double x1, double y1, double x2, double y2, double px, double py) {
        MapPos p = nearestPointOnSegment(x1, y1, x2, y2, px, py);
        return Math.sqrt((p.x - px) * (p.x - px) + (p.y - py) * (p.y - py));
    }
}
