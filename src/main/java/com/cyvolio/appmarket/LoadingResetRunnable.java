/*
 * Starts the main screen once, if auto-start is still allowed. It shares the canAutoStart flag
 * with LoadingSwipeListener, so only the first of the two triggers acts.
 */
package com.cyvolio.appmarket;

class LoadingResetRunnable implements Runnable {

	final DefinedLoadingActivity activity;
	
	LoadingResetRunnable(DefinedLoadingActivity definedLoadingActivity) {
		this.activity = definedLoadingActivity;
	}
	@Override
	public void run() {
		if (activity.canAutoStart)
		{
			// The flag is cleared before starting, so a later fling or a second run does nothing.
			activity.canAutoStart = false;
			activity.startMainIfForeground();
		}
	}
}
