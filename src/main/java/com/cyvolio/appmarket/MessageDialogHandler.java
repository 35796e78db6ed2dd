/*
 * Opens the APK installer for the string given at construction whenever any message arrives,
 * ignoring the message's what and obj.
 */
package com.cyvolio.appmarket;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.util.helper.PackageHelper;

class MessageDialogHandler extends Handler {

	final BaseActivity activity;
	/**
	 * Passed unchanged, with the stored activity, to PackageHelper.openApkInstaller on every
	 * message.
	 */
	private final String message;

	MessageDialogHandler(BaseActivity baseActivity,
			final String message) {
		this.activity = baseActivity;
		this.message = message;
	}

	@Override
	public void handleMessage(Message msg) {
		PackageHelper.openApkInstaller(activity, message);
	}
}
