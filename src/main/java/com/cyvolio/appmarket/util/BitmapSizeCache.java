/*
 * Sizes the strong bitmap cache by pixel bytes and, when an entry leaves it, keeps the bitmap
 * reachable through the owner's soft-reference cache, so a later lookup can still find it until
 * the garbage collector clears it.
 */
package com.cyvolio.appmarket.util;

import android.graphics.Bitmap;
import android.os.Build;

import com.cyvolio.appmarket.util.helper.SizedLruCache;

import java.lang.ref.SoftReference;

class BitmapSizeCache extends
SizedLruCache<String, Bitmap>{
    final ThumbnailManager owner;

    BitmapSizeCache(ThumbnailManager owner, int maxSize)
    {
      super(maxSize);
      this.owner = owner;
    }

    @Override
    public int sizeOf(String key, Bitmap bitmap)
    {
      // Cost is row bytes times height, e.g. a 100x100 ARGB_8888 bitmap has 400-byte rows and
      // counts 400*100 = 40000 against maxSize.
      return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
    {
      // The evicted flag is not checked, so the hand-off to softCache happens for every removal
      // this callback reports.
      if ((Build.VERSION.SDK_INT >= 9) && (owner.useSoftCache))
      {
        CommonUtil.log("ThumbnailManager", "hard cache is full , push to soft cache");
        owner.softCache.put(key, new SoftReference(oldValue));
      }
    }
  
  
}
