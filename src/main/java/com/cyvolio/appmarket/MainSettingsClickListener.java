/*
 * Overflow-menu handler that dismisses the menu window and mask, then opens the settings screen
 * via SettingActivity.show with the main activity.
 */
package com.cyvolio.appmarket;

import android.view.View;

import com.cyvolio.appmarket.app.SettingActivity;

class MainSettingsClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainSettingsClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.overflowMenuWindow.dismiss();
        activity.overflowMenuMask.dismiss();
        SettingActivity.show(activity);
    }
}
