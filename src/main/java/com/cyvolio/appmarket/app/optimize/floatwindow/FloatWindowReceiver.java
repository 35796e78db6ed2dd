package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Setting's broadcast in the float window's process (its action is that process's name), which the
 * broadcast starts when it is not running; XLMarketApplication then creates the controller, and the flags
 * the broadcast carries go to it.
 */
public class FloatWindowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FloatWindowController controller = FloatWindowController.getInstance();
        // none where the float window's process is not apart (all components in one process)
        if (controller != null) {
            controller.onSettingChange(intent.getBooleanExtra(Setting.KEY_SHOWFLOATWINDOW, true),
                    intent.getBooleanExtra(Setting.KEY_ONLYHOME, true));
        }
    }
}
