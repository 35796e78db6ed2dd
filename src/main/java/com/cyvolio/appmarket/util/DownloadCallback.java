/*
 * Receives finished image downloads for the thumbnail manager: a successful non-null bitmap is
 * cached, then the listeners waiting on the URL are notified and cleared.
 */
package com.cyvolio.appmarket.util;

import android.graphics.Bitmap;

class DownloadCallback implements DownloadImageCallback{
    final ThumbnailManager owner;
    DownloadCallback( ThumbnailManager owner ){
        this.owner = owner;
    }
    
    @Override
    public void onGetImage(int result, boolean isSuccess, String url, String imagePath, Bitmap bm) {
        // Trimmed so the key matches the trimmed keys used by the caches and the listener map.
        url = url.trim();
        if (isSuccess && bm!=null){
            owner.cacheBitmap(url, bm); 
        } 
        owner.notifyCallbacks(url, bm, result, isSuccess);
    }
}
