/*
 * Holds what Polygon.rebuild() computes: the projected center, the triangle vertices relative to
 * it, and the outline edges, alongside the base envelope.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;

import java.util.ArrayList;

/** Stores internal polygon data calculated during rebuild(). */
public class Polygon$PolygonInternalState extends
		VectorElement$InternalState {

	public final double centerX;
	public final double centerY;

	/**
	 * Packed x, y, z for each triangle vertex, each offset from centerX and centerY.
	 */
	public final float[] vertices;

	public final ArrayList edges;

	public Polygon$PolygonInternalState(MapPos center,
			float[] vertices, ArrayList edges, Envelope envelope) {
		super(envelope);
		this.centerX = center.x;
		this.centerY = center.y;
		this.vertices = vertices;
		this.edges = edges;
	}
}
