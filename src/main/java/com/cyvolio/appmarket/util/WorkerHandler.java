/*
 * Runs on the manager's worker thread and handles decode requests. It resolves the URL's cache
 * file and decodes it if present, sampled when both sizes are set. A successful bitmap is cached,
 * a file that fails to decode is deleted, and the outcome is posted to the main handler. When the
 * file is missing, it instead posts a download request with the save path filled in.
 */
package com.cyvolio.appmarket.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

class WorkerHandler extends
Handler{

  final ThumbnailManager owner;
  WorkerHandler(ThumbnailManager owner, Looper looper  ){  
      super(looper);
      this.owner = owner;
  }
  @Override
  public void handleMessage(Message msg) {
      switch (msg.what) {
      // decode request
      case 4096:
          ThumbnailRequest params = (ThumbnailRequest) msg.obj;
          String savePath = ThumbnailManager.getSavePath(params.path);
          // Without a path nothing can be read or downloaded, so a failure result is posted at
          // once.
          if(savePath == null){
              CommonUtil.log("ThumbnailManager","getThumbnail, failed to getSavePath!");
              params.bitmap = null;
              owner.mainHandler.obtainMessage(4100, params).sendToTarget();
              break;
          }
          File file = new File(savePath);
          Bitmap holdingBitmap = null;
          if(file.exists()){
              if(params.reqWidth != 0 && params.reqHeight != 0){
                  holdingBitmap = CommonUtil.decodeSampledBitmap(savePath, params.reqWidth, params.reqHeight);
              }else{
                  holdingBitmap = CommonUtil.decodeBitmap(savePath);
              }
              
              // Deleting the unreadable file lets a later request download it again; this request
              // still reports failure with a null bitmap.
              if (holdingBitmap == null)
                  file.delete();
              else{
                  // Cached before posting, so a lookup that arrives before the main thread runs
                  // already hits memory.
                  owner.cacheBitmap(params.path,holdingBitmap);
              }
              params.bitmap = holdingBitmap; 
              owner.mainHandler.obtainMessage(4100, params).sendToTarget();
          } else{
              params.savePath = savePath;
              owner.mainHandler.obtainMessage(4101, params).sendToTarget();
          }
          break;
      default:
          break;
     }
  }
}
