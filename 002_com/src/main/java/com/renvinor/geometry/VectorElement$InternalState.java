package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.style.Style;

/** Base class for internal state of vector elements. */
public class VectorElement$InternalState {

	public int zoom;
	/**
	 * Current zoom style; null while the element is hidden or detached.
	 */
	public Style style;
	public final Envelope envelope;

	public VectorElement$InternalState(Envelope envelope) {
		this.envelope = envelope;
	}
}
