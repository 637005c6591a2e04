/*
 * One square cell: items no single quadrant contains, plus four lazily filled child slots, null
 * until the first split.
 */
package com.renvinor.utils;

import com.renvinor.components.Envelope;

import java.util.ArrayList;
import java.util.List;

class QuadtreeNode {
	final Envelope envelope;
	List items;
	QuadtreeNode[] children;

	QuadtreeNode(Envelope envelope) {
		this.envelope = envelope;
		this.items = new ArrayList();
		this.children = null;
	}
}
