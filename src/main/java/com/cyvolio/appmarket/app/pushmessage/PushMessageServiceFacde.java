package com.cyvolio.appmarket.app.pushmessage;

import android.content.Context;
import android.content.Intent;

/**
 * The class of PushMessageService facde
 */
public class PushMessageServiceFacde {
	private static final String TAG = "PushMesssageServiceFacde";
	
	private PushMessageServiceFacde(){
	}
	
	/**
	 * Is always run
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean getIsAlwaysRun(Context context) {
		// Reads the stored "isAwaysRun" flag, which defaults to true.
		return PushMessageService.getIsAwaysRun(context);
	}
	
	/**
	 * Is auto start after os boot
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean getIsAutoStart(Context context) {
		// Always true. No stored setting is read, so starting at boot cannot be switched off here.
		boolean result = true;
		return result;
	}
	
	/**
	 * Set whether always run
	 * 
	 * @param context
	 * @param isAlwaysRun
	 */
	public static void setIsAlwaysRun(Context context, boolean isAlwaysRun){
		PushMessageService.setIsAlwaysRun(context, isAlwaysRun);
	}
	
	/**
	 * Start push message service
	 * 
	 * @param context
	 */
	public static void startService(Context context){
		Intent intent = new Intent(context, PushMessageService.class);
		context.startService(intent);
	}
	
	/**
	 * Stop push message service
	 * 
	 * @param context
	 */
	public static void stopService(Context context){
		Intent intent = new Intent(context, PushMessageService.class);
		// Stopping the service also kills the whole app process (see
		// PushMessageService.onDestroy).
		context.stopService(intent);
	}
}
