/*
 * Handler that ignores the message contents and shows the main activity's toast for every message
 * it receives.
 */
package com.cyvolio.appmarket;

import android.os.Handler;
import android.os.Message;

class MainRefreshHandler extends Handler {
    final MainActivity activity;

    MainRefreshHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.showToast();
    }
}
