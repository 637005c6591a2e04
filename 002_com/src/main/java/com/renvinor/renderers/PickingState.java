package com.renvinor.renderers;

import com.renvinor.geometry.VectorElement;
import com.renvinor.utils.ColorUtils;
import com.renvinor.utils.IntHashMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps track of openGL picking (getting map object by coordinate)
 */
public class PickingState {
	private int nextId = 1;
	private List elements = new ArrayList();
	private IntHashMap handlers = new IntHashMap();

	/**
	 * Reset color buffer
	 */
	public void reset(GL10 gl10) {
		gl10.glClearColor(1, 1, 1, 1);
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		nextId = 0;
		elements.clear();
		handlers.clear();
	}

	/**
	 * Adds some element (like polygons) to color buffer to be pickable
	 */
	public int addElement(VectorElement element) {
		elements.add(element);
		return nextId++;
	}

	/**
	 * Adds some object to color buffer to be pickable
	 */
	public int addHandler(GL10 gl10, PickingState$Handler handler) {
		float color[] = ColorUtils.encodeIdToColor(nextId);
		gl10.glColor4f(color[0], color[1], color[2], 1);
		// Keep 'elements' indices aligned with the ids; handlers have no element.
		elements.add(null);
		handlers.put(nextId, handler);
		return nextId++;
	}

	/**
	 * Get vectorelement from x and y coordinates
	 */
	public VectorElement pickElement(GL10 gl10, int x, int y) {
		// Read the pixel color at the given coordinates and decode the id from it
		ByteBuffer buf = ByteBuffer.allocateDirect(4);
		buf.order(ByteOrder.nativeOrder());
		gl10.glReadPixels(x, y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);

		byte[] pixelBytes = new byte[4];
		buf.get(pixelBytes);
		int id = ColorUtils.decodeColorToId(pixelBytes);
		if (id >= elements.size()) {
			return null;
		}
		VectorElement element;
		PickingState$Handler handler = (PickingState$Handler) handlers.get(id);
		if (handler != null) {
			reset(gl10);
			handler.drawPick(gl10);
			buf.position(0);
			gl10.glReadPixels(x, y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
					buf);
			buf.get(pixelBytes);
			element = handler.decodePick(pixelBytes);
		} else {
			element = (VectorElement) elements.get(id);
		}
		return element;
	}
}
