package com.renvinor.geometry;

import com.renvinor.components.MapPos;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

/**
 * Base for elements placed at one MapPos with a rotation. Its internal state must be a
 * BillBoard$BillBoardInternalState.
 */
public abstract class BillBoard extends VectorElement {
	protected MapPos mapPos;
	protected float rotation;
	protected BillBoard$BaseElement baseElement = null;

	protected BillBoard(Label label, MapPos pos, StyleSet styleSet, Object userData) {
		super(label, styleSet, userData);

		mapPos = pos;
	}
	
	public BillBoard$BillBoardInternalState getBillBoardState() {
		// Throws ClassCastException if internalState has another type.
		return (BillBoard$BillBoardInternalState) internalState;
	}

	@Override
	public VectorElement$InternalState getInternalState() {
		return getBillBoardState();
	}

	protected void updateState(BillBoard$BillBoardInternalState newInternalState) {
		BillBoard$BillBoardInternalState state = getBillBoardState();
		// Visibility carries over from the previous state, so rebuilding or moving does not reset
		// it. With no previous state, the element starts hidden.
		newInternalState.timestamp = System.currentTimeMillis();
		newInternalState.visible = state != null ? state.visible : false;
		super.setInternalState(newInternalState);
	}

	/**
	 * Sets the position of the billboard.
	 * @param mapPos The new position of the billboard.
	 * @param rotation The new rotation of the billboard.
	 */
	public abstract void setPosition(MapPos mapPos, float rotation);

	/**
	 * Returns the position stored in the current internal state.
	 * @return The position of the billboard, or null if there is no internal state.
	 */
	@Override
	public MapPos resolveMapPos(MapPos innerIntersection) {
		BillBoard$BillBoardInternalState internalState = getBillBoardState();
		return internalState != null ? internalState.mapPos : null;
	}

	public BillBoard$BaseElement getBaseElement() {
		return baseElement;
	}

}
