/*
 * Title-bar callbacks for the main activity. Back either leaves for the home screen from tab 0 or
 * switches to the homepage tab, and the edit back button is never shown.
 */
package com.cyvolio.appmarket;

import com.cyvolio.appmarket.app.ui.CommonTitleView;

class MainTitleCallback implements CommonTitleView.CommonTitleRecycle {

    final MainActivity activity;

    MainTitleCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onBackButtonClick() {
        if (activity.currentTabIndex == 0) {
            activity.finishAndReturnHome();
        }
        else {
            MainActivity.switchToHomepage();
        }
    }

    @Override
    public void onEditBackButtonClick(int flag) {
    }

    // 标题栏显示箭头问题
    @Override
    public boolean showBackButton() {
        // The button is hidden only on tab 0 while the main process is not ready; any other tab,
        // e.g. tab 2, always shows it.
        if (activity.currentTabIndex != 0 || XLMarketApplication.isMainProcessReady()) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean showEditBackButton() {
        return false;
    }
}
