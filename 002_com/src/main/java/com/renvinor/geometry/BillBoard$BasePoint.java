/*
 * Single-point billboard element: project converts pos through the projection and stores the
 * screen position in projectedPos, replacing any earlier value.
 */
package com.renvinor.geometry;

import com.renvinor.components.MapPos;
import com.renvinor.projections.Projection;

public class BillBoard$BasePoint extends BillBoard$BaseElement
{

    public BillBoard$BasePoint()
    {
    }

    @Override
    protected void project(Projection projection)
    {
        projectedPos = projection.toScreenPos(pos.x, pos.y);
    }

    public MapPos pos;
    public MapPos projectedPos;
}
