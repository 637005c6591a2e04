/* Stand-in for the map engine's size-limited cache of NML model data (com.renvinor core, outside code). Entries
 * live in a data store that the layer gives it; the oldest are dropped when the size is passed. */
package com.renvinor.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class NMLPersistentCache {
    /** Where the entries are kept. */
    public interface DataStore {
        /** Every entry, least recently used first. */
        List getSortedEntries();

        byte[] get(long id);

        void add(long id, byte[] data);

        void remove(long id);
    }

    public static class CacheEntry {
        public final long id;
        public final int size;

        public CacheEntry(long id, int size) {
            this.id = id;
            this.size = size;
        }
    }

    private final ReentrantLock lock = new ReentrantLock();
    /** Entry sizes by id in use order, least recently used first. */
    private final LinkedHashMap<Long, Integer> sizes = new LinkedHashMap<Long, Integer>(16, 0.75f, true);
    private DataStore store;
    private int maxSize;
    private int totalSize;

    public NMLPersistentCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized void setDataStore(DataStore store) {
        this.store = store;
        sizes.clear();
        totalSize = 0;
        if (store != null) {
            for (Object o : store.getSortedEntries()) {
                CacheEntry entry = (CacheEntry) o;
                sizes.put(entry.id, entry.size);
                totalSize += entry.size;
            }
        }
        trim();
    }

    public synchronized void setSize(int maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public synchronized boolean contains(long id) {
        return sizes.containsKey(id);
    }

    public synchronized byte[] get(long id) {
        if (store == null || sizes.get(id) == null) {
            return null;
        }
        return store.get(id);
    }

    public synchronized void add(long id, byte[] data) {
        if (store == null) {
            return;
        }
        Integer old = sizes.remove(id);
        if (old != null) {
            totalSize -= old;
        }
        store.add(id, data);
        sizes.put(id, data.length);
        totalSize += data.length;
        trim();
    }

    /** Drops least recently used entries until the total fits, but never while another thread holds the lock. */
    private void trim() {
        if (store == null || lock.isLocked() && !lock.isHeldByCurrentThread()) {
            return;
        }
        for (Iterator<Map.Entry<Long, Integer>> it = sizes.entrySet().iterator(); totalSize > maxSize && it.hasNext();) {
            Map.Entry<Long, Integer> e = it.next();
            store.remove(e.getKey());
            totalSize -= e.getValue();
            it.remove();
        }
    }
}
