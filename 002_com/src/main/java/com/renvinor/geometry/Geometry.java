/*
 * Abstract VectorElement base for geometry types, passing label, style set and user data straight
 * up.
 */
package com.renvinor.geometry;

import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public abstract class Geometry extends VectorElement {

	public Geometry(Label label, StyleSet styleSet, Object userData) {
		super(label, styleSet, userData);
	}
}
