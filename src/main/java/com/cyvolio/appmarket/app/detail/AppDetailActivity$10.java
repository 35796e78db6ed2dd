/*
 * Confirm callback of the traffic dialog raised by appDownloadWithAppInfo. On confirm it creates a
 * download task for the chosen URL, with replies sent to the activity's task handler, and then
 * reports the download to StatReporter; cancel does nothing.
 */
package com.cyvolio.appmarket.app.detail;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.DialogClickCallback;
import com.cyvolio.appmarket.util.helper.NetworkUtil;

class AppDetailActivity$10 implements DialogClickCallback {
  final AppDetailActivity activity;
  private final AppInfo info;

  AppDetailActivity$10(AppDetailActivity activity, AppInfo info) {
    this.activity = activity;
    this.info = info;
  }

  public void onCancelClick()
  {
  }

  public void onDownloadClick() {
    int netType = NetworkUtil.getNetworkType(activity);
    // Network type 1 always takes the full file URL; any other type takes the zip URL when one
    // exists, else the file URL. The reported size and the flag argument follow the choice: zip
    // size with 1, full size with 0.
    if (netType == 1) {
      DownloadServiceHelper.getInstance(activity).createAppDownloadTaskByUrl(info.fileUrl, info, activity.mTaskHandler);

      StatReporter.getInstance().reportDownloadApp(activity.appInfo.title, activity.appInfo.packageName, activity.appInfo.version, activity.appInfo.size, activity.mViewID, null, 0, activity.appInfo.position);
    }
    else if ((info.zipInfo != null) && (info.zipInfo.url != null)) {
      DownloadServiceHelper.getInstance(activity).createAppDownloadTaskByUrl(info.zipInfo.url, info, activity.mTaskHandler);

      StatReporter.getInstance().reportDownloadApp(activity.appInfo.title, activity.appInfo.packageName, activity.appInfo.version, activity.appInfo.zipInfo.size, activity.mViewID, null, 1, activity.appInfo.position); } else {
      DownloadServiceHelper.getInstance(activity).createAppDownloadTaskByUrl(info.fileUrl, info, activity.mTaskHandler);

      StatReporter.getInstance().reportDownloadApp(activity.appInfo.title, activity.appInfo.packageName, activity.appInfo.version, activity.appInfo.size, activity.mViewID, null, 0, activity.appInfo.position);
    }
  }
}
