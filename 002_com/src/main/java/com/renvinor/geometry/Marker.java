package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public class Marker extends BillBoard {

	protected int styleId;

	@Override
	public BillBoard$BillBoardInternalState getBillBoardState() {
		return getMarkerState();
	}

	@Override
	public VectorElement$InternalState getInternalState() {
		return getMarkerState();
	}

	/**
	 * Constructs a marker with a single style.
	 * 
	 * @param mapPos Position of the marker.
	 * @param label Label of the marker.
	 * @param markerStyle Style of the marker.
	 * @param userData Custom data attached to the marker.
	 */
	public Marker(MapPos mapPos, Label label, MarkerStyle markerStyle, Object userData) {
		this(mapPos, label, new StyleSet(markerStyle), userData);
	}

	/**
	 * Constructs a marker with a style set.
	 * 
	 * @param mapPos Position of the marker.
	 * @param label Label of the marker.
	 * @param styleSet Styles for the marker.
	 * @param userData Custom data attached to the marker.
	 */
	public Marker(MapPos mapPos, Label label, StyleSet styleSet, Object userData) {
		super(label, mapPos, styleSet, userData);
	}

	public int getStyleId() {
		return styleId;
	}

	/**
	 * Sets the new position of the marker.
	 * @param mapPos The new position of the marker center.
	 * @param rotation The new rotation of the marker.
	 *  
	 */
	@Override
	public synchronized void setPosition(MapPos mapPos, float rotation) {
		// Check if position has really changed.
		final MapPos oldMapPos = layer.getProjection().toMapPos(mapPos.x, mapPos.y);
		// The argument is treated as projected. It is converted back to map coordinates before
		// comparing with the stored position.
		if (oldMapPos.equals(this.mapPos) && rotation == this.rotation) {
			// Nothing changed, return.
			return;
		}
		
		// The field keeps the map-space position, while the new state keeps the projected
		// argument.
		this.mapPos = oldMapPos;
		this.rotation = rotation;
		
		// A marker's envelope is a single point.
		Envelope env = new Envelope(mapPos.x, mapPos.y);
		
		updateState(new Marker$MarkerInternalState(mapPos, rotation, env));
	}

	@Override
	public synchronized void updateStyle(int zoom) {
		// Before the first rebuild there is no state, and the call does nothing.
		Marker$MarkerInternalState internalState = getMarkerState();
		if (internalState != null) {
			MarkerStyle style;
			// A hidden element gets no style, which also hides its state.
			if (visible) {
				style = (MarkerStyle) styleSet.getZoomStyle(zoom);
			} else {
				style = null;
			}
			internalState.zoom = zoom;
			internalState.style = style;
			
			// Without a style the state is hidden, and forceVisible shows it. Otherwise the
			// visibility already in the state is kept.
			if (style == null) {
				internalState.visible = false;
			} else {
				if (style.forceVisible) {
					internalState.visible = true;
				}
			}
		}
	}

	public Marker$MarkerInternalState getMarkerState() {
		// Throws ClassCastException if the state is not a marker state.
		return (Marker$MarkerInternalState) internalState;
	}

	/**
	 * Projects the marker position and updates the internal state.
	 */
	@Override
    public void rebuild() {
		// Projects the map-space field. The state stores the projected position.
		MapPos projectedPos = layer.getProjection().toScreenPos(mapPos.x, mapPos.y);
		
		// Compute bounding box
		Envelope env = new Envelope(projectedPos.x, projectedPos.y);
		updateState(new Marker$MarkerInternalState(projectedPos, rotation, env));
	}

	@Override
	public MapPos resolveMapPos(MapPos innerIntersection) {
		Marker$MarkerInternalState markerState = getMarkerState();
		return markerState != null ? markerState.mapPos : null;
	}

	@Override
	public String toString() {
		return "Marker [mapPos=" + mapPos + "]";
	}	
}
