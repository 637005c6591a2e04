/* Stand-in for the map engine's holder of the renderer (com.renvinor core, outside code). */
package com.renvinor.renderers;

import com.renvinor.components.Components;

public class MapRenderers {
    private final MapRenderer mapRenderer;

    public MapRenderers(Components components) {
        mapRenderer = new MapRenderer(components);
    }

    public MapRenderer getMapRenderer() {
        return mapRenderer;
    }
}
