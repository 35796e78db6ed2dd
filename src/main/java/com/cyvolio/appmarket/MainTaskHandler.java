/*
 * Handler that calls the main activity's exitApp for any message it receives, ignoring what and
 * obj.
 */
package com.cyvolio.appmarket;

import android.os.Handler;
import android.os.Message;

class MainTaskHandler extends Handler {
    final MainActivity activity;

    MainTaskHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.exitApp();
    }
}
