package com.renvinor.vectorlayers;

import com.renvinor.projections.Projection;

/**
 * Layer for geometries displayed on a vector map.
 */
public class GeometryLayer extends VectorLayer {
	/**
	 * All behaviour comes from VectorLayer; this class adds no members.
	 */
	public GeometryLayer(Projection proj) {
		super(proj);
	}
}
