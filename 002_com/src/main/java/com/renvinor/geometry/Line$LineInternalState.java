/*
 * Render state of a line: the projected center point as posX and posY, the list of EdgeInfo edges,
 * and an envelope handed to the base state.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;

import java.util.ArrayList;

public class Line$LineInternalState extends VectorElement$InternalState
{

    public Line$LineInternalState(MapPos mappos, ArrayList arraylist, Envelope envelope)
    {
        super(envelope);
        posX = mappos.x;
        posY = mappos.y;
        edges = arraylist;
    }

    public final double posX;
    public final double posY;
    public final ArrayList edges;
}
