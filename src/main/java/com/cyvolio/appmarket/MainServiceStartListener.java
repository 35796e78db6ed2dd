/*
 * Runs startup work that waits for the download service. Once it is prepared, download observers
 * are initialised and the activity is marked active. Code 102 is then scheduled on mainHandler ten
 * seconds later, and stored-credential login begins.
 */
package com.cyvolio.appmarket;

import com.cyvolio.appmarket.app.member.login.LoginHelper;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;

class MainServiceStartListener implements DownloadServiceHelper.OnServicePreparedListener {
    final MainActivity activity;

    MainServiceStartListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onServicePrepared(DownloadService service) {
        activity.initDownloadObservers();
        MainActivity.isActive = true;

        activity.mainHandler.sendEmptyMessageDelayed(102,
                10000L);
        // 用户自动登陆
        LoginHelper.getInstance().userLoginWithStoredInfo();
    }
}
