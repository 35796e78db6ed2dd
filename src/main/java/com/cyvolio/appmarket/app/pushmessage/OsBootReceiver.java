package com.cyvolio.appmarket.app.pushmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.appmarket.util.CommonUtil;

/**
 * The class of os boot receiver
 */
public class OsBootReceiver extends BroadcastReceiver {

	private static String TAG = "OsBootReceiver";

	/**
	 * Boot broadcasts start the push service here, since getIsAutoStart currently always answers
	 * true.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		//log
		CommonUtil.log(TAG, "onReceive:" + intent.getAction());
		
		//on receive os boot, if "auto start when os boot", start PushMessageService
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// getIsAutoStart ignores the context and returns true, so every boot-completed
			// broadcast starts PushMessageService.
			if (PushMessageServiceFacde.getIsAutoStart(context) == true) {
				//log
				CommonUtil.log(TAG, "start push service");
				
				//start push message service
				context.startService(new Intent(context, PushMessageService.class));
			}
		}
	}

}
