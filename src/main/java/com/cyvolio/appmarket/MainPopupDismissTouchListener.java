/*
 * Touch listener that closes the overflow menu and its mask, but only when the menu exists and is
 * showing.
 */
package com.cyvolio.appmarket;

import android.view.MotionEvent;
import android.view.View;

class MainPopupDismissTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    MainPopupDismissTouchListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        if (activity.overflowMenuWindow != null) {
            if (activity.overflowMenuWindow.isShowing()) {
                activity.overflowMenuWindow.dismiss();
                activity.overflowMenuMask.dismiss();
            }
        }
        // Always true, so the touch is consumed whether or not a menu was closed.
        return true;
    }
}
