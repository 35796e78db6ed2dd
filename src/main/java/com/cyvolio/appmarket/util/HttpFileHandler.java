/*
 * Runs on the Looper of the thread that built its HttpFileThread and passes that thread's final
 * fields to the callback when one is set.
 */
package com.cyvolio.appmarket.util;

import android.os.Handler;
import android.os.Message;

class HttpFileHandler extends Handler {
	final HttpFileThread owner;

	HttpFileHandler(HttpFileThread ownerIn) {
		owner = ownerIn;
	}

	public void handleMessage(Message msg) {
		if (owner.callback != null) {
			owner.callback.onGetHttpFile(owner.id, owner.downloadSuccess,
					owner.url, owner.savePath);
		}
	}
}
