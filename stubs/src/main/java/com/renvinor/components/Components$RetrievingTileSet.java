/* Stand-in for the map engine's set of tiles being fetched (com.renvinor core, outside code). A tile counts as
 * retrieving from its first request until as many releases as requests. */
package com.renvinor.components;

import java.util.HashMap;
import java.util.Map;

public class Components$RetrievingTileSet {
    private final Map<Long, Integer> counts = new HashMap<Long, Integer>();

    public synchronized void request(long tileId) {
        Integer n = counts.get(tileId);
        counts.put(tileId, n == null ? 1 : n + 1);
    }

    public synchronized void release(long tileId) {
        Integer n = counts.get(tileId);
        if (n != null) {
            if (n <= 1) {
                counts.remove(tileId);
            } else {
                counts.put(tileId, n - 1);
            }
        }
    }

    public synchronized boolean contains(long tileId) {
        return counts.containsKey(tileId);
    }
}
