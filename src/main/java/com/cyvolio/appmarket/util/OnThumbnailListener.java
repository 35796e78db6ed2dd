/*
 * Callback that receives a result code, a success flag, the URL and the bitmap, which is null on
 * failure.
 */
package com.cyvolio.appmarket.util;

import android.graphics.Bitmap;

public interface OnThumbnailListener {
     void onGetThumbnail(int result, boolean isSuccess, String url, Bitmap bm);

}
