/*
 * Holds what Polygon3D.rebuild() produces: the projected origin, triangle coordinates relative to
 * it, and one shade value per coordinate, plus the base envelope.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;

public class Polygon3D$Polygon3DInternalState extends
		VectorElement$InternalState {

	public final MapPos mapPos;
	public final MapPos origin;

	public final float[] coords;
	/**
	 * Parallel to coords: the three values for each vertex are equal.
	 */
	public final float[] shades;


	public Polygon3D$Polygon3DInternalState(MapPos mapPos,
			MapPos origin, float[] coords, float[] colors, Envelope envelope) {
		super(envelope);
		this.mapPos = mapPos;
		this.origin = origin;

		this.coords = coords;
		this.shades = colors;
	}
}
