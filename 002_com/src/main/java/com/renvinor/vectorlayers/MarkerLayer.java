/*
 * Keeps a layer's markers in two stores: DynamicMarker instances in a hash set that every
 * visibility pass includes whole, and all others in the inherited quadtree keyed by their internal
 * envelope. Each mutation changes the stores under modifyLock and then calls
 * updateVisibleElements. Visibility itself is computed by MarkerLayer$MarkerCalcVisibleTask.
 */
package com.renvinor.vectorlayers;

import com.renvinor.components.Envelope;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.geometry.DynamicMarker;
import com.renvinor.geometry.Marker;
import com.renvinor.geometry.VectorElement;
import com.renvinor.projections.Projection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Layer for markers
 */
public class MarkerLayer extends BillBoardLayer {

	protected Set dynamicMarkers = new HashSet();

	public MarkerLayer(Projection proj) {
		super(proj);
	}

	/**
	 * removes all markers. 
	 */
	@Override
	public void clear() {
        List markers;
		modifyLock.lock();
		try {
			markers = quadtree.getAll();
			markers.addAll(dynamicMarkers);
			quadtree.clear();
			dynamicMarkers.clear();
		} finally {
			modifyLock.unlock();
		}
		// Detaching happens after the lock is released, on the snapshot taken inside it.
		for (Iterator it = markers.iterator(); it.hasNext();) {
			Marker marker = (Marker) it.next();
			marker.detach();
		}
		updateVisibleElements();
	}

	@Override
	public void addAll(Collection markers) {
		for (Iterator it = markers.iterator(); it.hasNext();) {
			// Layer and zoom style are set before the markers enter either store.
			Marker marker = (Marker) it.next();
			marker.setLayer(this);
			marker.updateStyle(getCurrentZoomLevel());
		}
		modifyLock.lock();
		try {
			for (Iterator it = markers.iterator(); it.hasNext();) {
				Marker marker = (Marker) it.next();
				if (marker instanceof DynamicMarker) {
					dynamicMarkers.add((DynamicMarker)marker);
				} else {
					quadtree.insert(marker.getInternalState().envelope, marker);
				}
			}
		} finally {
			modifyLock.unlock();
		}
		updateVisibleElements();
	}

	@Override
	public void removeAll(Collection markers) {
		modifyLock.lock();
		try {
			for (Iterator it = markers.iterator(); it.hasNext();) {
				Marker marker = (Marker) it.next();
				if (marker instanceof DynamicMarker) {
					dynamicMarkers.remove(marker);
				} else {
					// The marker is looked up by its current envelope, so it is only found if that
					// envelope still overlaps the quadtree cell it was stored in.
					quadtree.remove(marker.getInternalState().envelope, marker);
				}
			}
		} finally {
			modifyLock.unlock();
		}
		for (Iterator it = markers.iterator(); it.hasNext();) {
			Marker marker = (Marker) it.next();
			marker.detach();
		}
		updateVisibleElements();
	}

	/**
	 * @return bounding box of the markers stored on the layer
	 */
	@Override
	public Envelope getDataExtent() {
		MutableEnvelope env = new MutableEnvelope(super.getDataExtent());
		modifyLock.lock();
		try {
			for (Iterator it = dynamicMarkers.iterator(); it.hasNext();) {
				DynamicMarker marker = (DynamicMarker) it.next();
				Envelope markerEnv = marker.getInternalState().envelope;
				// Only dynamic markers are added here. Each corner of a marker's envelope is
				// converted with projection.toMapPos before being added to the parent's extent.
				env.add(projection.toMapPos(markerEnv.minX, markerEnv.minY));
				env.add(projection.toMapPos(markerEnv.maxX, markerEnv.minY));
				env.add(projection.toMapPos(markerEnv.maxX, markerEnv.maxY));
				env.add(projection.toMapPos(markerEnv.minX, markerEnv.maxY));
			}
		} finally {
			modifyLock.unlock();
		}
		return new Envelope(env);
	}

	@Override
	public void elementUpdated(VectorElement element) {
		if (element instanceof DynamicMarker) {
			// Dynamic markers are rebuilt in place rather than reinserted, since they are not
			// indexed by envelope.
			element.rebuild();
			updateVisibleElements();
		} else {
			super.elementUpdated(element);
		}
	}

	@Override
	public void calculateVisibleElements(Envelope envelope, int zoom) {
		executeVisibilityCalculationTask(new MarkerLayer$MarkerCalcVisibleTask(this, envelope, zoom));
	}
}
