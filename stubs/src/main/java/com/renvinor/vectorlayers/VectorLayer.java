/* Stand-in for the map engine's vector layer base (com.renvinor core, outside code): it keeps its elements in a
 * quadtree by their projected envelopes and works out which are in view. */
package com.renvinor.vectorlayers;

import com.renvinor.components.Components;
import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.geometry.VectorElement;
import com.renvinor.layers.Layer;
import com.renvinor.projections.Projection;
import com.renvinor.renderers.MapRenderer;
import com.renvinor.tasks.Task;
import com.renvinor.utils.Quadtree;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class VectorLayer extends Layer {
    /** The view a visibility pass works on: an envelope in screen units and a zoom level. */
    public static class CullState {
        public final Envelope envelope;
        public final int zoom;

        public CullState(Envelope envelope, int zoom) {
            this.envelope = envelope;
            this.zoom = zoom;
        }
    }

    protected final Quadtree quadtree = new Quadtree(1.0);
    protected final ReentrantLock modifyLock = new ReentrantLock();
    private volatile List visibleElements;
    private volatile int currentZoom;

    protected VectorLayer(Projection projection) {
        super(projection);
    }

    public void add(VectorElement element) {
        addAll(Collections.singletonList(element));
    }

    public void addAll(Collection elements) {
        for (Iterator it = elements.iterator(); it.hasNext();) {
            VectorElement element = (VectorElement) it.next();
            element.setLayer(this);
            element.updateStyle(currentZoom);
        }
        modifyLock.lock();
        try {
            for (Iterator it = elements.iterator(); it.hasNext();) {
                VectorElement element = (VectorElement) it.next();
                quadtree.insert(element.getInternalState().envelope, element);
            }
        } finally {
            modifyLock.unlock();
        }
        updateVisibleElements();
    }

    public void removeAll(Collection elements) {
        modifyLock.lock();
        try {
            for (Iterator it = elements.iterator(); it.hasNext();) {
                VectorElement element = (VectorElement) it.next();
                quadtree.remove(element.getInternalState().envelope, element);
            }
        } finally {
            modifyLock.unlock();
        }
        for (Iterator it = elements.iterator(); it.hasNext();) {
            ((VectorElement) it.next()).detach();
        }
        updateVisibleElements();
    }

    public void clear() {
        List elements;
        modifyLock.lock();
        try {
            elements = quadtree.getAll();
            quadtree.clear();
        } finally {
            modifyLock.unlock();
        }
        for (Iterator it = elements.iterator(); it.hasNext();) {
            ((VectorElement) it.next()).detach();
        }
        updateVisibleElements();
    }

    /** Every element of the layer, in no set order. */
    public List getAll() {
        modifyLock.lock();
        try {
            return quadtree.getAll();
        } finally {
            modifyLock.unlock();
        }
    }

    /** Bounding box of the elements in map units, or null for an empty layer. */
    public Envelope getDataExtent() {
        MutableEnvelope env = new MutableEnvelope();
        boolean any = false;
        for (Iterator it = getAll().iterator(); it.hasNext();) {
            Envelope e = ((VectorElement) it.next()).getInternalState().envelope;
            env.add(projection.toMapPos(e.minX, e.minY));
            env.add(projection.toMapPos(e.maxX, e.maxY));
            any = true;
        }
        return any ? new Envelope(env) : null;
    }

    /** Rebuilds a changed element and files it under its new envelope. */
    public void elementUpdated(VectorElement element) {
        modifyLock.lock();
        try {
            quadtree.remove(element.getInternalState().envelope, element);
            element.rebuild();
            element.updateStyle(currentZoom);
            quadtree.insert(element.getInternalState().envelope, element);
        } finally {
            modifyLock.unlock();
        }
        updateVisibleElements();
    }

    public void calculateVisibleElements(final Envelope envelope, final int zoom) {
        executeVisibilityCalculationTask(new Task() {
            public void run() {
                List elements;
                modifyLock.lock();
                try {
                    elements = quadtree.search(envelope);
                } finally {
                    modifyLock.unlock();
                }
                for (Iterator it = elements.iterator(); it.hasNext();) {
                    ((VectorElement) it.next()).updateStyle(zoom);
                }
                setVisibleElementsList(elements);
            }

            public boolean isCancelable() {
                return true;
            }

            public void cancel() {
            }
        });
    }

    /** The stand-in renderer has no worker for these, so the task runs at once. */
    protected void executeVisibilityCalculationTask(Task task) {
        task.run();
    }

    /** Works out the elements in the renderer's current view; nothing while the layer is on no map. */
    public void updateVisibleElements() {
        Components c = components;
        if (c == null) {
            return;
        }
        MapRenderer renderer = c.mapRenderers.getMapRenderer();
        currentZoom = (int) renderer.getZoom();
        calculateVisibleElements(renderer.getViewEnvelope(), currentZoom);
    }

    public int getCurrentZoomLevel() {
        return currentZoom;
    }

    public void setVisibleElementsList(List elements) {
        visibleElements = elements;
        Components c = components;
        if (c != null) {
            c.mapRenderers.getMapRenderer().requestRenderView();
        }
    }

    /** The elements in view after the last visibility pass, or null before the first. */
    public List getVisibleElements() {
        return visibleElements;
    }

    public void onStartMapping() {
        updateVisibleElements();
    }

    public void onStopMapping() {
    }
}
