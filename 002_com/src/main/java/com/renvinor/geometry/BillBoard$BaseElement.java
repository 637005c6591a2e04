/*
 * Abstract billboard element that turns its map coordinates into screen coordinates when project
 * is called.
 */
package com.renvinor.geometry;

import com.renvinor.projections.Projection;

public abstract class BillBoard$BaseElement
{

    public BillBoard$BaseElement()
    {
    }

    protected abstract void project(Projection projection);
}
