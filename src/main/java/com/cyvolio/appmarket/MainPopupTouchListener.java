/*
 * Touch handler that dismisses the overflow menu window together with its mask if it has been
 * created and is visible.
 */
package com.cyvolio.appmarket;

import android.view.MotionEvent;
import android.view.View;

class MainPopupTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    MainPopupTouchListener(MainActivity mainActivity) {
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
        // Returning true consumes every touch event this listener receives.
        return true;
    }
}
