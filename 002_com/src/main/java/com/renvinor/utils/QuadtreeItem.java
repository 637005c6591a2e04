/*
 * Pairs a stored object with the envelope used to place it.
 */
package com.renvinor.utils;

import com.renvinor.components.Envelope;

class QuadtreeItem {
	final Envelope envelope;
	final Object item;

	QuadtreeItem(Envelope envelope, Object item) {
		this.envelope = envelope;
		this.item = item;
	}
}
