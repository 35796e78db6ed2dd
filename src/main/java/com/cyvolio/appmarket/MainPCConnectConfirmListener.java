/*
 * Confirm-button callback for the PC connection alarm that returns home, reaching the main
 * activity through the click listener that created it.
 */
package com.cyvolio.appmarket;

import com.cyvolio.appmarket.app.PCConnect.PCConnectUtil;

class MainPCConnectConfirmListener implements PCConnectUtil.ConfirmBtnClickListener {
    final MainPCConnectClickListener owner;

    MainPCConnectConfirmListener(MainPCConnectClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public void onConfirmBtnClick() {
        owner.activity.finishAndReturnHome();

    }
}
