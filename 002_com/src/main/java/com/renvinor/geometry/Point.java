package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.style.PointStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public class Point extends Geometry {
	private MapPos position;

	@Override
	public VectorElement$InternalState getInternalState() {
		return getPointState();
	}

	/**
	 * Constructs a point with a single style.
	 * 
     * @param pos Position of the point.
     * @param label Label of the point.
     * @param pointStyle Style of the point.
     * @param userData Custom data attached to the point.
     */
	public Point(MapPos pos, Label label, PointStyle pointStyle, Object userData) {
		this(pos, label, new StyleSet(pointStyle), userData);
	}
    /**
     * Constructs a point with a style set.
     * @param pos Position of the point.
     * @param label Label of the point.
     * @param styleSet Styles for the point.
     * @param userData Custom data attached to the point.
     */
	public Point(MapPos pos, Label label, StyleSet styleSet, Object userData) {
		super(label, styleSet, userData);

		// Stored as given.
		position = pos;
	}

	/**
	 * Sets the new position of the point.
	 * @param position The new position of the point.
	 */
	public void setPosition(MapPos position) {
		// An equal position skips the notification. position must not be null.
		if (!position.equals(this.position)) {
			this.position = position;
			
			notifyUpdated();
		}
	}

	public Point$PointInternalState getPointState() {
		return (Point$PointInternalState) internalState;
	}

	@Override
	public void rebuild() {
		// Project real position
		MapPos projPos = layer.getProjection().toScreenPos(position.x, position.y);
		
		// Compute bounding envelope
		Envelope e = new Envelope(projPos.x, projPos.y);
		// The envelope is the single projected point, and the state is replaced on each rebuild.
		setInternalState(new Point$PointInternalState(projPos, e));
	}

	/**
	 * Returns the projected position of the point.
	 */
	@Override
	public MapPos resolveMapPos(MapPos innerIntersection) {
		Point$PointInternalState pointState = getPointState();
		if (pointState != null) {
			// Built from x and y only; the state keeps no z.
			return new MapPos(pointState.posX, pointState.posY);
		}
		return null;
	}

	@Override
	public String toString() {
		return "Point [mapPos=" + position + "]";
	}

}
