/*
 * Runnable that opens the main screen from the loading activity, and only while the activity's
 * autoStartMain flag is set at run time.
 */
package com.cyvolio.appmarket;

class LoadingFinishRunnable implements Runnable {
    final LoadingActivity activity;

    LoadingFinishRunnable(LoadingActivity loadingActivity) {
        activity = loadingActivity;
    }

    @Override
    public void run() {
        if (activity.autoStartMain) {
            activity.startMainActivity();
        }
    }
}
