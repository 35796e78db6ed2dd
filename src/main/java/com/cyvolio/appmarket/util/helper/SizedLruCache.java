package com.cyvolio.appmarket.util.helper;

import android.util.LruCache;

/**
 * An LruCache whose limit is counted by sizeOf (bytes in BitmapSizeCache).
 */
public class SizedLruCache<K, V> extends LruCache<K, V> {

	public SizedLruCache(int maxSize) {
		super(maxSize);
	}
}
