package com.cyvolio.appmarket.util.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keyed in-memory cache holding at most capacity entries; the least recently used entry goes
 * first.
 */
public class MemoryCache {
	private final Map map;

	public MemoryCache(final int capacity) {
		map = new LinkedHashMap(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized void put(Object key, Object value) {
		map.put(key, value);
	}
}
