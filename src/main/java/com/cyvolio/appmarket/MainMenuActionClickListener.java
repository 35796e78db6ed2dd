package com.cyvolio.appmarket;

import android.view.View;

class MainMenuActionClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainMenuActionClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        // The menu and mask close first, then the program exits.
        activity.overflowMenuWindow.dismiss();
        activity.overflowMenuMask.dismiss();
        activity.exitApp();
    }
}
