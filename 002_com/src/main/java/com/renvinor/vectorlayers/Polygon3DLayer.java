package com.renvinor.vectorlayers;

import com.renvinor.projections.Projection;

/**
 * Layer for polygon3D which are 3D geometries.
 */
public class Polygon3DLayer extends VectorLayer {
	/**
	 * All behaviour comes from VectorLayer; this class adds no members.
	 */
	public Polygon3DLayer(Projection proj) {
		super(proj);
	}
}
