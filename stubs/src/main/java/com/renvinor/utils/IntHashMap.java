/* Stand-in for the map engine's int-keyed map (com.renvinor core, outside code). */
package com.renvinor.utils;

import java.util.HashMap;

public class IntHashMap {
    private final HashMap<Integer, Object> map = new HashMap<Integer, Object>();

    public Object put(int key, Object value) {
        return map.put(key, value);
    }

    public Object get(int key) {
        return map.get(key);
    }

    public void clear() {
        map.clear();
    }
}
