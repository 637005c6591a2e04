/*
 * Vector layer for NML models, constructed with a projection only.
 */
package com.renvinor.vectorlayers;

import com.renvinor.projections.Projection;

/**
 * Layer for NML models.
 */
public class NMLModelLayer extends VectorLayer {
	public NMLModelLayer(Projection proj) {
		super(proj);
	}
}
