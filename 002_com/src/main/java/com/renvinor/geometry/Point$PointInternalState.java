/*
 * Render state of a point: the projected x and y copied out of the given MapPos, with the envelope
 * passed to the base state.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;

public class Point$PointInternalState extends VectorElement$InternalState
{

    public Point$PointInternalState(MapPos mappos, Envelope envelope)
    {
        super(envelope);
        posX = mappos.x;
        posY = mappos.y;
    }

    public final double posX;
    public final double posY;
}
