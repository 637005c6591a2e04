/* Stand-in for the map engine's layer base (com.renvinor core, outside code). */
package com.renvinor.layers;

import com.renvinor.components.Components;
import com.renvinor.projections.Projection;

public abstract class Layer {
    protected Projection projection;
    protected volatile Components components;
    protected boolean visible = true;

    protected Layer(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Set when the layer joins a map's layers, null when it leaves them. */
    public synchronized void setComponents(Components components) {
        this.components = components;
    }

    public Components getComponents() {
        return components;
    }

    public boolean isVisible() {
        return visible;
    }
}
