/*
 * Marker render state whose getWidth and getHeight come from the texture of the MarkerStyle held
 * in the inherited style field, returning 0 when no style is set.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.style.MarkerStyle;

public class Marker$MarkerInternalState extends BillBoard$BillBoardInternalState
{

    public Marker$MarkerInternalState(MapPos mappos, float f, Envelope envelope)
    {
        super(mappos, f, envelope);
    }

    @Override
	public float getWidth() {
		MarkerStyle markerStyle = (MarkerStyle) style;
		return markerStyle != null ? markerStyle.textureInfo.width : 0;
	}

	@Override
	public float getHeight() {
		MarkerStyle markerStyle = (MarkerStyle) style;
		return markerStyle != null ? markerStyle.textureInfo.height : 0;
	}
}
