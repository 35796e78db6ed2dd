/*
 * Confirm button of showConfirmDialog: it dismisses, runs the action chosen by the dialog type,
 * then refreshes the cached task and the bar.
 */
package com.cyvolio.appmarket.app.detail;

import android.content.DialogInterface;

import com.cyvolio.appmarket.util.helper.PackageHelper;

class AppDetailActivity$7 implements DialogInterface.OnClickListener {
  final AppDetailActivity activity;
  private final int type;

  AppDetailActivity$7(AppDetailActivity activity, int type) {
    this.activity = activity;
    this.type = type;
  }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // TAG_DOWNLOADTASK_DELETE deletes the cached task and TAG_APP_UNINSTALL uninstalls the app;
    // any other type only refreshes.
    if (type == AppDetailActivity.TAG_DOWNLOADTASK_DELETE)
      activity.deleteDownloadTask(activity.taskInfo);
    else if (type == AppDetailActivity.TAG_APP_UNINSTALL) {
      PackageHelper.uninstallPackage(activity, activity.appInfo.packageName);
    }
    // The task is re-queried by the file URL before the redraw; with no app info the old cached
    // task is kept.
    if (activity.appInfo != null) {
      activity.taskInfo = activity.downloadServiceHelper.queryTaskState(activity.appInfo.fileUrl);
    }
    activity.updateDownloadState();
  }
}
