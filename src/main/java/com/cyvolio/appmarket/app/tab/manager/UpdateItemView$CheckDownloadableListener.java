/*
 * Carries the download arguments picked by UpdateItemView.createDownload until its onDownloadClick
 * runs, then creates the download task with the row's mTaskHandler and reports the download.
 * onCancelClick does nothing, so cancelling creates no task.
 */
package com.cyvolio.appmarket.app.tab.manager;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.DialogClickCallback;

class UpdateItemView$CheckDownloadableListener implements DialogClickCallback {
    final UpdateItemView itemView;

    public void onDownloadClick() {
        DownloadServiceHelper.getInstance(itemView.getContext()).createAppDownloadTaskByUrl(dlUrl, appInfo, itemView.mTaskHandler);
        // The mode reported here is 2 for a patch, 1 for a zip and 0 for the full apk, as chosen
        // in createDownload.
        StatReporter.getInstance().reportDownloadApp(fileName, appInfo.packageName, appInfo.version, size, 320, null, mode, appInfo.position);
    }

    public void onCancelClick() {
    }

    UpdateItemView$CheckDownloadableListener(UpdateItemView updateitemview, String dlUrl, String fileName, AppInfo appInfo, long size, int mode) {
        super();
        itemView = updateitemview;
        this.dlUrl = dlUrl;
        this.fileName = fileName;
        this.appInfo = appInfo;
        this.size = size;
        this.mode = mode;
    }

    String dlUrl;
    String fileName;
    AppInfo appInfo;
    long size;
    int mode;
}
