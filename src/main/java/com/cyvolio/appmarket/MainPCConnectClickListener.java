/*
 * Overflow-menu handler for PC connection that closes the menu and mask, then leaves for the home
 * screen. It asks for confirmation first when PCConnectUtil.isPCConnecting returns 0.
 */
package com.cyvolio.appmarket;

import android.view.View;

import com.cyvolio.appmarket.app.PCConnect.PCConnectUtil;

class MainPCConnectClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainPCConnectClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.overflowMenuWindow.dismiss();
        activity.overflowMenuMask.dismiss();
        // On 0, the confirm dialog's listener finishes the activity later; any other value
        // finishes at once.
        if (PCConnectUtil.isPCConnecting() == 0) {
            PCConnectUtil.showPCConnectAlarm(activity, new MainPCConnectConfirmListener(
                    MainPCConnectClickListener.this));
        }
        else {
            activity.finishAndReturnHome();
        }
    }
}
