/* Stand-in for the map engine's texture cache (com.renvinor core, a renderer's; outside code). With no GL here it
 * gives each added bitmap a number in place of a texture id; 0 means absent. */
package com.renvinor.cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class TextureMemoryCache {
    private final Map<Long, Integer> ids = new HashMap<Long, Integer>();
    private int nextId = 1;

    public synchronized void add(long tileId, Bitmap bitmap) {
        if (!ids.containsKey(tileId)) {
            ids.put(tileId, nextId++);
        }
    }

    public synchronized int get(long tileId) {
        Integer id = ids.get(tileId);
        return id == null ? 0 : id;
    }

    public synchronized int peek(long tileId) {
        return get(tileId);
    }
}
