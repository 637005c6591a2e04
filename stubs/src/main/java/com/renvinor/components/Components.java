/* Stand-in for the map engine's shared parts (com.renvinor core, outside code): options, layers, the renderer, the
 * caches and the tile loading pool that one map view and its layers share. */
package com.renvinor.components;

import com.renvinor.cache.CompressedMemoryCache;
import com.renvinor.cache.PersistentCache;
import com.renvinor.cache.TextureMemoryCache;
import com.renvinor.layers.Layers;
import com.renvinor.renderers.MapRenderers;
import com.renvinor.tasks.CancelableThreadPool;

public class Components {
    public final Options options = new Options();
    public final Constraints constraints = new Constraints();
    public final Layers layers;
    public final MapRenderers mapRenderers;
    public final CancelableThreadPool rasterTaskPool = new CancelableThreadPool(1);
    public final TextureMemoryCache textureMemoryCache = new TextureMemoryCache();
    public final TextureMemoryCache bitmapCache = new TextureMemoryCache();
    public final CompressedMemoryCache compressedMemoryCache = new CompressedMemoryCache();
    public final PersistentCache persistentCache = new PersistentCache();
    /** Tiles being fetched; the same set serves as the retrieving set that the cull pass skips. */
    public final Components$RetrievingTileSet retrievingTileSet = new Components$RetrievingTileSet();
    public final Components$RetrievingTileSet tileRequests = retrievingTileSet;

    public Components() {
        layers = new Layers(this);
        mapRenderers = new MapRenderers(this);
    }
}
