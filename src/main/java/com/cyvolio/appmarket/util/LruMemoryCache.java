/*
 * Map of soft bitmap references that drops its eldest entry whenever an insert pushes it past the
 * manager's shared capacity. Built with access order, as the manager does, "eldest" means least
 * recently used.
 */
package com.cyvolio.appmarket.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class LruMemoryCache extends
LinkedHashMap<String, SoftReference<Bitmap>>{
    final ThumbnailManager owner;

    LruMemoryCache(ThumbnailManager owner, int initialCapacity, float loadFactor, boolean accessOrder)
    {
      super(initialCapacity, loadFactor, accessOrder);
      this.owner = owner;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest)
    {
      // With capacity 40, inserting a 41st key removes the eldest, leaving 40.
      return size() > ThumbnailManager.cacheCapacity;
    }
}
