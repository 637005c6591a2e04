/* Stand-in for the map engine's long-keyed map (com.renvinor core, outside code). */
package com.renvinor.utils;

import java.util.Collection;
import java.util.HashMap;

public class LongHashMap {
    private final HashMap<Long, Object> map = new HashMap<Long, Object>();

    public Object put(long key, Object value) {
        return map.put(key, value);
    }

    public Object get(long key) {
        return map.get(key);
    }

    public Object remove(long key) {
        return map.remove(key);
    }

    public boolean containsKey(long key) {
        return map.containsKey(key);
    }

    public java.util.Set keys() {
        return map.keySet();
    }

    public Collection values() {
        return map.values();
    }

}
