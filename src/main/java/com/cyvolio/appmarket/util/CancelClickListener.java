/*
 * Dialog button handler that dismisses the clicked dialog and then, if a callback was given,
 * reports a cancel to it.
 */
package com.cyvolio.appmarket.util;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	private final DialogClickCallback callback;

	public CancelClickListener(DialogClickCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		if (callback != null) {
			callback.onCancelClick();
		}
	}
}
