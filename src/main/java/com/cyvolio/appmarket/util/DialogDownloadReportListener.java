/*
 * Button handler that dismisses the held dialog while it is showing, then reports a download click
 * and records a statistics event using the application context.
 */
package com.cyvolio.appmarket.util;

import android.content.DialogInterface;

import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.util.stat.StatEvents;

class DialogDownloadReportListener implements DialogInterface.OnClickListener {
	private final DialogClickCallback callback;
	private final XLDialog dialog;

	DialogDownloadReportListener(XLDialog dialog, DialogClickCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (callback != null) {
			callback.onDownloadClick();
            // The statistics event sits inside the null check, so no event is recorded when there
            // is no callback.
            StatEvents.reportDownloadBigGameInstaller(CommonUtil.getContext());
		}
	}
}
