package com.renvinor.renderers;

import com.renvinor.geometry.VectorElement;

import javax.microedition.khronos.opengles.GL10;

/**
 * Drawable map object that can be picked
 */
public interface PickingState$Handler {
	/**
	 * Decode the picked element from the color read from the picking buffer
	 */
	VectorElement decodePick(byte[] color);

	/**
	 * Draw the object to picking color buffer
	 */
	void drawPick(GL10 gl10);
}
