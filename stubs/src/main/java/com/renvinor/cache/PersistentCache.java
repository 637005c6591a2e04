/* Stand-in for the map engine's persistent tile cache (com.renvinor core, outside code). Nothing here stores
 * tiles, so it holds none. */
package com.renvinor.cache;

public class PersistentCache {
    public byte[] get(long tileId) {
        return null;
    }
}
