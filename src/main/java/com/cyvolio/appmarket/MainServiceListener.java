/*
 * Download-service readiness callback that registers the manager view's download listener; if the
 * manager view has not been created yet, nothing is registered.
 */
package com.cyvolio.appmarket;

import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;

class MainServiceListener implements DownloadServiceHelper.OnServicePreparedListener {
    final MainActivity activity;

    MainServiceListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onServicePrepared(DownloadService service) {
        if (activity.managerView != null) {
            activity.managerView.registerDownloadListener();
        }
    }
}
