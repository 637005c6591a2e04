/*
 * Marker subclass whose protected constructor passes null for position, label, style set and user
 * data.
 */
package com.renvinor.geometry;

import com.renvinor.components.MapPos;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

public class DynamicMarker extends Marker {
	protected DynamicMarker() {
		super((MapPos) null, (Label) null, (StyleSet) null, (Object) null);
	}
}
