/*
 * Render state for a model proxy: the projected position plus the envelope passed to the base
 * state.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;

public class NMLModel$Proxy$ProxyInternalState extends VectorElement$InternalState
{

    NMLModel$Proxy$ProxyInternalState(MapPos mappos, Envelope envelope)
    {
        super(envelope);
        position = mappos;
    }

    public final MapPos position;
}
