package com.renvinor.geometry;

import com.renvinor.components.Components;
import com.renvinor.components.MapPos;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.renvinor.vectorlayers.VectorLayer;

public abstract class VectorElement {

	protected Label label;
	protected StyleSet styleSet;
	protected VectorLayer layer;
	protected boolean visible = true;
	/**
	 * Replaced as a whole by setInternalState. Volatile so each read sees the latest instance.
	 */
	protected volatile VectorElement$InternalState internalState;
	public Object userData;

	public VectorElement(final Label label, final StyleSet styleSet,
			final Object userData) {
		super();
		this.label = label;
		this.styleSet = styleSet;
		this.userData = userData;
	}

	public VectorLayer getLayer() {
		return layer; // null until the element is added into a layer
	}


	public Label getLabel() {
		return label;
	}

	/**
	 * Sets element visibility. Visible objects can be seen; invisible are
	 * hidden.
	 * 
	 * @param visible
	 *            New visibility.
	 */
	public void setVisible(final boolean visible) {
		if (visible != this.visible) {
			this.visible = visible;
			this.applyVisibility();
		}
	}

	/**
	 * Adds this element into a vector layer and builds its geometry. An
	 * element can belong to one layer only; changing an already set layer
	 * throws UnsupportedOperationException.
	 * 
	 * @param layer
	 *            New layer for this object.
	 */
	public void setLayer(final VectorLayer layer) {
		// Setting the same layer again does nothing. Any other change once a layer is set throws,
		// including null, so detach is the way to clear it.
		if (layer != this.layer) {
			if (this.layer != null) {
				throw new UnsupportedOperationException();
			}

			this.layer = layer;
			// Geometry needs the layer's projection, so rebuild runs only after the layer is set.
			rebuild();
		}
	}

	/**
	 * Detaches an object
	 */
	public void detach() {
		if (this.internalState != null) {
			this.internalState.style = null;
		}
		this.layer = null;
	}

	/**
	 * Updates the zoom and the current style of the internal state.
	 */
	public synchronized void updateStyle(int zoom) {
		if (this.internalState != null) {
			this.internalState.zoom = zoom;
			this.internalState.style = this.visible ? this.styleSet.getZoomStyle(zoom)
					: null;
		}
	}

	public VectorElement$InternalState getInternalState() {
		return this.internalState;
	}

	protected void setInternalState(VectorElement$InternalState internalState) {
		if (this.internalState != null) {
			// Zoom and style carry over, so a rebuilt element keeps its current style until the
			// next updateStyle.
			internalState.zoom = this.internalState.zoom;
			internalState.style = this.internalState.style;
		}
		this.internalState = internalState;
	}

	protected void notifyUpdated() {
		if (this.layer != null) {
			this.layer.elementUpdated(this);
		}
	}

	protected synchronized void applyVisibility() {
		if (this.layer != null) {
			// The style is re-evaluated at the last zoom; an invisible element gets a null style.
			this.updateStyle(this.internalState.zoom);
			Components components = this.layer.getComponents();
			if (components != null) {
				components.mapRenderers.getMapRenderer().requestRenderView();
			}
		}
	}

	public abstract void rebuild();

	public abstract MapPos resolveMapPos(MapPos mapPos);

}
