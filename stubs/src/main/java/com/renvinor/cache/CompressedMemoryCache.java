/* Stand-in for the map engine's cache of compressed tile images (com.renvinor core, outside code). */
package com.renvinor.cache;

import java.util.HashMap;
import java.util.Map;

public class CompressedMemoryCache {
    private final Map<Long, byte[]> data = new HashMap<Long, byte[]>();

    public synchronized void add(long tileId, byte[] compressed) {
        data.put(tileId, compressed);
    }

    public synchronized byte[] get(long tileId) {
        return data.get(tileId);
    }

    public synchronized void remove(long tileId) {
        data.remove(tileId);
    }
}
