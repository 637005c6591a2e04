/*
 * Holds one process-wide map of strong references, created when the nested holder class is first
 * loaded; clear removes a key's entry.
 */
package com.oblarel.utility;

import java.util.HashMap;
import java.util.Map;

public class BigDataHolderStrongReference {
	
	private Map<String, Object> cache;

	private static class SingleBigDataHolder {
		private final static BigDataHolderStrongReference instance = new BigDataHolderStrongReference();
	}

	private BigDataHolderStrongReference() {
		cache = new HashMap<String, Object>();
	}
	
	public void clear(String key) {
	    cache.remove(key);
	}
}
