/*
 * Confirm callback of the traffic dialog raised by appUpdateWithAppInfo; unlike the download
 * callback it never looks at the network type, and cancel does nothing.
 */
package com.cyvolio.appmarket.app.detail;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.DialogClickCallback;

class AppDetailActivity$11 implements DialogClickCallback {
  final AppDetailActivity activity;
  private final AppInfo info;

  AppDetailActivity$11(AppDetailActivity activity, AppInfo info) {
    this.activity = activity;
    this.info = info;
  }

  public void onCancelClick()
  {
  }

  public void onDownloadClick() {
    // A zip URL on the app info is always preferred; the stat report then passes the zip size with
    // 1, while the full-file path passes the full size with 0.
    if ((info.zipInfo != null) && (info.zipInfo.url != null)) {
      DownloadServiceHelper.getInstance(activity).createAppDownloadTaskByUrl(info.zipInfo.url, info, activity.mTaskHandler);

      StatReporter.getInstance().reportDownloadApp(activity.appInfo.title, activity.appInfo.packageName, activity.appInfo.version, activity.appInfo.zipInfo.size, activity.mViewID, null, 1, activity.appInfo.position);
    }
    else {
      DownloadServiceHelper.getInstance(activity).createAppDownloadTaskByUrl(info.fileUrl, info, activity.mTaskHandler);

      StatReporter.getInstance().reportDownloadApp(activity.appInfo.title, activity.appInfo.packageName, activity.appInfo.version, activity.appInfo.size, activity.mViewID, null, 0, activity.appInfo.position);
    }
  }
}
