/* Stand-in for the map engine's persistent tile cache (com.renvinor core, outside code). Nothing here stores
 * tiles between runs, so it holds what was added in this run only. */
package com.renvinor.cache;

import java.util.HashMap;
import java.util.Map;

public class PersistentCache {
    private final Map<Long, byte[]> data = new HashMap<Long, byte[]>();

    public synchronized void add(long tileId, byte[] compressed) {
        data.put(tileId, compressed);
    }

    public synchronized byte[] get(long tileId) {
        return data.get(tileId);
    }
}
