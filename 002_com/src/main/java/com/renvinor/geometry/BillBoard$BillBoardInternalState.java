/*
 * Base render state for billboards, holding the position and rotation fixed at construction, with
 * volatile timestamp and visible fields so writes from one thread reach readers on others.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;

public abstract class BillBoard$BillBoardInternalState extends VectorElement$InternalState
{
	public abstract float getWidth();

	public abstract float getHeight();

    public BillBoard$BillBoardInternalState(MapPos mappos, float f, Envelope envelope)
    {
        super(envelope);
        mapPos = mappos;
        rotation = f;
    }

    public final MapPos mapPos;
    public final float rotation;
    public volatile long timestamp;
    public volatile boolean visible;
}
