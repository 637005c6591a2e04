/*
 * Line-shaped billboard element whose project call converts every MapPos in poses to a screen
 * position, keeping their order in projectedPoses.
 */
package com.renvinor.geometry;

import com.renvinor.components.MapPos;
import com.renvinor.projections.Projection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillBoard$BaseLine extends BillBoard$BaseElement
{

    public BillBoard$BaseLine()
    {
    }

    @Override
    protected void project(Projection projection)
    {
        // A new list replaces the old one on each call, so earlier projections never mix in, and
        // an empty poses list gives an empty result.
        projectedPoses = new ArrayList();
        MapPos mappos;
        for (Iterator iterator = poses.iterator(); iterator.hasNext(); projectedPoses.add(projection.toScreenPos(mappos.x, mappos.y)))
        {
            mappos = (MapPos)iterator.next();
        }

    }

    public List poses;
    public List projectedPoses;
}
