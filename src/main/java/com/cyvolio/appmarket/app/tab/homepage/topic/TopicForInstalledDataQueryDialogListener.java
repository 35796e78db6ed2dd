/*
 * On the dialog's confirm button, opens TopicForInstalledActivity from the stored context and then
 * dismisses the dialog.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class TopicForInstalledDataQueryDialogListener implements DialogInterface.OnClickListener {

	private final Context context;
	
	final TopicForInstalledDataQueryManagerMessageListener listener;

	TopicForInstalledDataQueryDialogListener(
			TopicForInstalledDataQueryManagerMessageListener listener, Context context) {
		
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClass(this.context, TopicForInstalledActivity.class);
		this.context.startActivity(intent);
		
		dialog.dismiss();
	}
}
