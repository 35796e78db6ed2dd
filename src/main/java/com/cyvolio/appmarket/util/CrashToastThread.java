/*
 * Shows the crash toast from a fresh thread, preparing a Looper for it first because the crash
 * path can run on any thread.
 */
package com.cyvolio.appmarket.util;

import android.os.Looper;
import android.widget.Toast;

import com.cyvolio.appmarket.app.ui.CustomToast;

class CrashToastThread extends Thread {
	final CrashHandler crashHandler;
	private final String message;

	CrashToastThread(CrashHandler crashHandler, String message) {
		this.crashHandler = crashHandler;
		this.message = message;
	}

	public void run() {
		// Nothing here quits the loop below, so this thread lives until the process is killed.
		Looper.prepare();
		CustomToast.makeText(crashHandler.context, "程序出错啦:" + message,
				Toast.LENGTH_SHORT).show();
		Looper.loop();
	}
}
