package com.renvinor.layers;

import com.renvinor.components.Components;
import com.renvinor.projections.EPSG3857;
import com.renvinor.projections.Projection;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.vectorlayers.VectorLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The container class for Layer objects.
 */
public class Layers {
	private static final Projection defaultProjection = new EPSG3857();

	private Layer baseLayer;
	/**
	 * Cached snapshots of the layer set with the base layer first. Null means stale. They are
	 * rebuilt lazily under the lock and replaced rather than edited, so a list a caller already
	 * holds never changes.
	 */
	private volatile List allLayers;
	private volatile List rasterLayers;
	private volatile List vectorLayers;

	private final ReentrantLock lock = new ReentrantLock();
	private final List layers = new LinkedList();
	private final Components components;

	public Layers(Components components) {
		super();
		this.components = components;
	}

	/**
	 * Adds a regular layer to the layers.
	 * 
	 * @param layer
	 *            a layer to add.
	 */
	public void addLayer(Layer layer) {
		layer.setComponents(components);
		lock.lock();
		try {
			layers.add(layer);
			invalidateLists();
		} finally {
			lock.unlock();
		}

		// The renderer is notified only after the lock has been released.
		components.mapRenderers.getMapRenderer().layerChanged(layer);
	}

	/**
	 * Removes a regular layer from the layers.
	 * 
	 * @param layer
	 *            a layer to remove.
	 */
	public void removeLayer(Layer layer) {
		boolean keep;
		lock.lock();
		try {
			layers.remove(layer);
			keep = baseLayer == layer || layers.contains(layer);
			invalidateLists();
		} finally {
			lock.unlock();
		}

		// A layer keeps its components if it is still the base layer, or if it was added more than
		// once, since remove drops only the first copy.
		if (!keep) {
			layer.setComponents(null);
		}
		components.mapRenderers.getMapRenderer().requestRenderView();
	}

	/**
	 * Returns the base layer.
	 * 
	 * @return the base layer, or null if no base layer was set.
	 */
	public Layer getBaseLayer() {
		return baseLayer;
	}

	/**
	 * Sets a base layer. The base layer defines the projection.
	 * 
	 * @param layer
	 *            a layer used as a base. Use null to clear the base layer.
	 */
	public void setBaseLayer(Layer layer) {
		if (layer != null) {
			layer.setComponents(components);
		}
		Layer oldBase = null;
		boolean oldBaseInList = false;
		lock.lock();
		try {
			oldBase = baseLayer;
			oldBaseInList = oldBase != null && layers.contains(oldBase);
			baseLayer = layer;
			invalidateLists();
		} finally {
			lock.unlock();
		}

		// The old base keeps its components when it is also in the regular list.
		if (oldBase != null && layer != oldBase) {
			if (!oldBaseInList) {
				oldBase.setComponents(null);
			}
		}
		// Called with the new base, which is null when the base is cleared.
		components.mapRenderers.getMapRenderer().layerChanged(layer);
	}

	private void invalidateLists() {
		allLayers = null;
		rasterLayers = null;
		vectorLayers = null;
	}

	/**
	 * Caller must hold the lock. Order is the base layer, then regular layers in insertion order.
	 * A layer that is both raster and vector goes into both lists. The extra capacity of one is
	 * for the base.
	 */
	private void rebuildLists() {
		final List allLayersLocal = new ArrayList(layers.size() + 1);
		final List vectorLayersLocal = new ArrayList(layers.size() + 1);
		final List rasterLayersLocal = new ArrayList(layers.size() + 1);

		if (baseLayer != null) {
			allLayersLocal.add(baseLayer);

			if (baseLayer instanceof RasterLayer) {
				rasterLayersLocal.add((RasterLayer) baseLayer);
			}

			if (baseLayer instanceof VectorLayer) {
				vectorLayersLocal.add((VectorLayer) baseLayer);
			}
		}

		Iterator i = layers.iterator();
		while (i.hasNext()) {
			Layer layer = (Layer) i.next();
			allLayersLocal.add(layer);
			if (layer instanceof RasterLayer) {
				rasterLayersLocal.add((RasterLayer) layer);
			}

			if (layer instanceof VectorLayer) {
				vectorLayersLocal.add((VectorLayer) layer);
			}
		}

		allLayers = Collections.unmodifiableList(allLayersLocal);
		rasterLayers = Collections.unmodifiableList(rasterLayersLocal);
		vectorLayers = Collections.unmodifiableList(vectorLayersLocal);
	}

	/**
	 * With no base layer the default EPSG3857 projection is returned.
	 */
	public Projection getProjection() {
		Projection result = defaultProjection;
		lock.lock();
		try {
			if (baseLayer != null) {
				result = baseLayer.getProjection();
			}
		} finally {
			lock.unlock();
		}
		return result;
	}

	public List getAllLayers() {
		// Lazy init for allLayers
		lock.lock();
		try {
			if (allLayers == null) {
				rebuildLists();
			}
			return allLayers;
		} finally {
			lock.unlock();
		}
	}

	public List getRasterLayers() {
		// Lazy init for rasterLayers
		lock.lock();
		try {
			if (rasterLayers == null) {
				rebuildLists();
			}
			return rasterLayers;
		} finally {
			lock.unlock();
		}
	}

	public List getVectorLayers() {
		// Lazy init for vectorLayers
		lock.lock();
		try {
			if (vectorLayers == null) {
				rebuildLists();
			}
			return vectorLayers;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Notifies all vector layers that mapping has started.
	 */
	public void startMapping() {
		lock.lock();
		try {
			// Rebuilt every time so the notified set is current. Callbacks run with the lock held,
			// so other threads reading or changing layers wait until every layer has been
			// notified.
			rebuildLists();
			for (Iterator i = vectorLayers.iterator(); i.hasNext();) {
				VectorLayer layer = (VectorLayer) i.next();
				layer.onStartMapping();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Notifies all vector layers that mapping has stopped.
	 */
	public void stopMapping() {
		lock.lock();
		try {
			// As in startMapping: fresh lists, and callbacks run under the lock.
			rebuildLists();
			for (Iterator i = vectorLayers.iterator(); i.hasNext();) {
				VectorLayer layer = (VectorLayer) i.next();
				layer.onStopMapping();
			}
		} finally {
			lock.unlock();
		}
	}
}
