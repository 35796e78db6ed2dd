/*
 * Button handler that dismisses the held dialog only while it is showing, then tells the callback,
 * if any, that cancel was chosen. The dialog argument of onClick is ignored.
 */
package com.cyvolio.appmarket.util;

import android.content.DialogInterface;

import com.cyvolio.appmarket.app.ui.dialog.XLDialog;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
	private final DialogClickCallback callback;
	private final XLDialog dialog;

	public DialogCancelClickListener(XLDialog dialog, DialogClickCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (callback != null) {
			callback.onCancelClick();
		}
	}
}
