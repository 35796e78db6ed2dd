/*
 * Button listener that closes an XLDialog and then reports a download choice to a
 * DialogClickCallback; either may be null and is then skipped.
 */
package com.cyvolio.appmarket.util;

import android.content.DialogInterface;

import com.cyvolio.appmarket.app.ui.dialog.XLDialog;

class DialogDownloadListener implements DialogInterface.OnClickListener
{
	private final XLDialog dialog;
	private final DialogClickCallback callback;

	DialogDownloadListener(XLDialog dialogIn, DialogClickCallback callbackIn)
	{
		dialog = dialogIn;
		callback = callbackIn;
	}

	public void onClick(DialogInterface innerDialog, int which)
	{
		// Dismissal comes first, so the dialog is already closed when onDownloadClick runs.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (callback != null)
			callback.onDownloadClick();
	}
}
