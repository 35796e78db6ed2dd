/*
 * Dialog button handler that dismisses the clicked dialog and, when a callback was given, reports
 * a download click to it.
 */
package com.cyvolio.appmarket.util;

import android.content.DialogInterface;

class DownloadClickListener implements DialogInterface.OnClickListener {
	private final DialogClickCallback callback;

	public DownloadClickListener(DialogClickCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		if (callback != null) {
			callback.onDownloadClick();
		}
	}
}
