/*
 * Runs XLMarketApplication.createPushMessageProcess when any message arrives and ignores the
 * message's what and obj. onCreate posts one such message with a 3000 ms delay in the pushmessage
 * process.
 */
package com.cyvolio.appmarket;

import android.os.Handler;
import android.os.Message;

class DelayedPushStartHandler extends Handler {
	
	final XLMarketApplication application;

    /**
     * Handler's no-argument constructor binds to the Looper of the creating thread, so the setup
     * runs on the thread that called onCreate.
     */
    DelayedPushStartHandler(XLMarketApplication baseApplication) {
        application = baseApplication;
    }

	@Override
	public void handleMessage(Message msg) {
		application.createPushMessageProcess();
	}

}
