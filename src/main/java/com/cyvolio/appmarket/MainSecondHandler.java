/*
 * Handler that starts the main activity's data check on every message, whatever its what code or
 * payload.
 */
package com.cyvolio.appmarket;

import android.os.Handler;
import android.os.Message;

class MainSecondHandler extends Handler {
    final MainActivity activity;

    MainSecondHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.startDataCheck();
    }
}
