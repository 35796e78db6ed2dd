/*
 * Button listener that closes an XLDialog and then reports a cancel choice to a
 * DialogClickCallback; either may be null and is then skipped.
 */
package com.cyvolio.appmarket.util;

import android.content.DialogInterface;

import com.cyvolio.appmarket.app.ui.dialog.XLDialog;

class DialogCancelListener implements DialogInterface.OnClickListener
{
	private final XLDialog dialog;
	private final DialogClickCallback callback;

	DialogCancelListener(XLDialog dialogIn, DialogClickCallback callbackIn)
	{
		dialog = dialogIn;
		callback = callbackIn;
	}

	public void onClick(DialogInterface innerDialog, int which)
	{
		// Dismissal comes first, so the dialog is already closed when onCancelClick runs.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (callback != null)
			callback.onCancelClick();
	}
}
