/*
 * One screen-space edge of a line, keeping both endpoints and a direction angle in degrees.
 */
package com.renvinor.geometry;

import com.renvinor.components.MapPos;

public class Line$EdgeInfo
{

    public Line$EdgeInfo(MapPos mappos, MapPos mappos1)
    {
        startX = mappos.x;
        startY = mappos.y;
        endX = mappos1.x;
        endY = mappos1.y;
        if (mappos.equals(mappos1))
        {
            // Coincident endpoints have no direction, so the angle falls back to 0.
            angle = 0.0F;
        } else
        {
            // 57.29578 turns radians into degrees and 90 is subtracted, so an edge pointing toward
            // +Y gives 0 and a rightward edge (atan2 = 0) gives -90.
            angle = 57.29578F * (float)Math.atan2(mappos1.y - mappos.y, mappos1.x - mappos.x) - 90F;
        }
    }

    public final double startX;
    public final double startY;
    public final double endX;
    public final double endY;
    public final float angle;
}
