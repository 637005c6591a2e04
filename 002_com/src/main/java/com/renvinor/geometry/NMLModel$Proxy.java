/*
 * Map element with one position, rendered from a projected point. rebuild projects the x and y
 * through the layer projection, keeps the original z, and stores a point envelope in a
 * ProxyInternalState. resolveMapPos returns that stored position, or null before the first
 * rebuild.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public class NMLModel$Proxy extends VectorElement
{

    public NMLModel$Proxy(MapPos mappos, Label label, StyleSet styleset, Object obj)
    {
        super(label, styleset, obj);
        position = mappos;
    }

    @Override
    public VectorElement$InternalState getInternalState()
    {
        return getProxyState();
    }

    public NMLModel$Proxy$ProxyInternalState getProxyState()
    {
        return (NMLModel$Proxy$ProxyInternalState)internalState;
    }

    @Override
    public void rebuild()
    {
        MapPos mappos1 = layer.getProjection().toScreenPos(position.x, position.y);
        // toScreenPos receives only x and y, so a new MapPos is built to carry the original z.
        mappos1 = new MapPos(mappos1.x, mappos1.y, position.z);
        // A zero-size envelope at the projected point.
        Envelope envelope = new Envelope(mappos1.x, mappos1.y);
        setInternalState(new NMLModel$Proxy$ProxyInternalState(mappos1, envelope));
    }

    @Override
    public MapPos resolveMapPos(MapPos mappos)
    {
        NMLModel$Proxy$ProxyInternalState proxyinternalstate = getProxyState();
        if(proxyinternalstate != null)
            return proxyinternalstate.position;
        else
            return null;
    }

    private MapPos position;
}
