/* Stand-in for the map engine's listener of map events (com.renvinor core, outside code). The stand-in map view has
 * no touch handling of its own, so only code that dispatches events calls these. */
package com.renvinor.ui;

import com.renvinor.geometry.VectorElement;

public abstract class MapListener {
    /** The map view moved or zoomed. */
    public abstract void onMapMoved();

    /** An element was tapped at map position (x, y). */
    public abstract void onVectorElementClicked(VectorElement vectorElement, double x, double y, boolean longClick);

    /** The map was tapped where no element is. */
    public abstract void onMapClicked(double x, double y, boolean longClick);

    /** The label of an element was tapped. */
    public abstract void onLabelClicked(VectorElement vectorElement, boolean longClick);
}
