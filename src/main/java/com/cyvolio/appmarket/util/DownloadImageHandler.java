/*
 * Runs on the Looper of the thread that built its DownloadImageThread and passes that thread's
 * final fields, bitmap included, to the callback when one is set.
 */
package com.cyvolio.appmarket.util;

import android.os.Handler;
import android.os.Message;

class DownloadImageHandler extends Handler {
	final DownloadImageThread owner;

	DownloadImageHandler(DownloadImageThread ownerIn) {
		owner = ownerIn;
	}

	public void handleMessage(Message msg) {
		if (owner.callback != null) {
			owner.callback.onGetImage(owner.id, owner.downloadSuccess,
					owner.url, owner.savePath, owner.bitmap);
		}
	}
}
