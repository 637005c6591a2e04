/*
 * Keeps objects by key in one process-wide map of weak references, so a stored object can be
 * collected once nothing else holds it.
 */
package com.oblarel.utility;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BigDataHolder {
	private Map<String, WeakReference<Object>> cache;

	private static class SingleBigDataHolder {
		private final static BigDataHolder instance = new BigDataHolder();
	}

	private BigDataHolder() {
		cache = new HashMap<String, WeakReference<Object>>();
	}

	public static BigDataHolder getInstance() {
		return SingleBigDataHolder.instance;
	}

	public void put(String key, Object value) {
		cache.put(key, new WeakReference<Object>(value));
	}

	/**
	 * Returns null both for an unknown key and for a collected value.
	 */
	public Object get(String key) {
		WeakReference<Object> ref = cache.get(key);
		if (ref != null) {
			return ref.get();
		}
		return null;
	}
}
