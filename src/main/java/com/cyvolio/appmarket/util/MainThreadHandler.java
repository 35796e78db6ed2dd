/*
 * Delivers worker-thread outcomes on the main looper. A finished decode notifies the URL's
 * listeners, and a missing file starts a download using the request's save path and target size.
 */
package com.cyvolio.appmarket.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainThreadHandler extends Handler{
    final ThumbnailManager owner;
    MainThreadHandler(ThumbnailManager owner, Looper looper){
        super(looper);
        this.owner =  owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Both message kinds carry the ThumbnailRequest that WorkerHandler posted.
        ThumbnailRequest info = (ThumbnailRequest) msg.obj;
        // 4100: decode finished, 4101: file missing, download it
        if (msg.what == 4100) {
            // A null bitmap means no save path or a failed decode, so listeners get result -1 and
            // failure.
            if (info.bitmap == null) {
               owner.notifyCallbacks(info.path, info.bitmap, -1, false);
            } else {
                owner.notifyCallbacks(info.path, info.bitmap, 0, true);
            }
           
        } else if (msg.what == 4101) {
            // The download's own callback later caches the bitmap and notifies the listeners.
            owner.startDownload(info.path,info.savePath,info.callback,info.reqWidth,info.reqHeight);
        }
    }

}
