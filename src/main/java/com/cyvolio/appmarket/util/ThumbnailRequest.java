/*
 * Mutable payload carried from a lookup to the worker and back to the main thread: the source URL,
 * its disk path, the target size and the decoded bitmap.
 */
package com.cyvolio.appmarket.util;

import android.graphics.Bitmap;

class ThumbnailRequest {
    final ThumbnailManager owner;
    public String path;
    public String savePath;
    public OnThumbnailListener callback;
    public Bitmap bitmap;
    public int reqWidth;
    public int reqHeight;
    
    ThumbnailRequest(ThumbnailManager owner){
        this.owner = owner;
    }
}
