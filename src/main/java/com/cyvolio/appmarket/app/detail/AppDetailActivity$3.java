/*
 * Click handler of the download bar. It reads the step tag last stored on downloadStateView and
 * runs the matching action: download, update, open, install, delete, resume or pause. Clicks do
 * nothing until isDownloadLayoutClickAble is set.
 */
package com.cyvolio.appmarket.app.detail;

import android.view.View;

import com.cyvolio.appmarket.app.tab.classify.muzhiwan.MuzhiwanHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

class AppDetailActivity$3 implements View.OnClickListener {
  final AppDetailActivity activity;

  AppDetailActivity$3(AppDetailActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    if (!activity.isDownloadLayoutClickAble)
      return;
    // The tag is an Integer stored by setTag; each == against an int constant unboxes it, so a tag
    // must have been set before a click gets past the flag check.
    Integer tag = (Integer)activity.downloadStateView.getTag();
    // Download and update first compare appInfo.minSdkVersion with the device; when unsupported, a
    // dialog lets the user go on anyway through the $3$1 or $3$2 callback.
    if (tag == AppDetailActivity.DOWNLOAD_STEP_DOWNLOAD) {
      if (activity.appInfo != null) {
        if (!PackageHelper.isSdkVersionSupported(activity.appInfo.minSdkVersion)) {
          CommonUtil.showSdkUnsupportedDialog(activity, new AppDetailActivity$3$1(this));
        }
        else {
          activity.appDownloadWithAppInfo(activity.appInfo);
        }
      }
    } else if (tag == AppDetailActivity.DOWNLOAD_STEP_UPDATE) {
      if (activity.appInfo != null) {
        if (!PackageHelper.isSdkVersionSupported(activity.appInfo.minSdkVersion))
          CommonUtil.showSdkUnsupportedDialog(activity, new AppDetailActivity$3$2(this));
        else
          activity.checkSignatureConflict();
      }
    }
    else if (tag == AppDetailActivity.DOWNLOAD_STEP_OPEN) {
      PackageHelper.launchApp(activity, activity.appInfo.packageName);
    } else if (tag == AppDetailActivity.DOWNLOAD_STEP_INSTALL) {
      // GPK packages go through the helper: if it reports its app installed it installs from the
      // task's file path, otherwise it shows its download dialog; other packages use the APK
      // install dialog.
      if (activity.appInfo.isGpk)
      {
        if (MuzhiwanHelper.isMuzhiwanInstalled())
          MuzhiwanHelper.installGpkByFilePath(activity.taskInfo.getFilePath());
        else {
          MuzhiwanHelper.showDownloadMuzhiwanDialog();
        }
      }
      else
      {
        PackageHelper.installApkWithDialog(activity, activity.taskInfo.getFilePath(), activity.appInfo); }
    } else if ((tag == AppDetailActivity.DOWNLOAD_STEP_FAILED) || (tag == AppDetailActivity.DOWNLOAD_STEP_VERIFY_FAILED)) {
      activity.appDeleteTaskWithTaskInfo(activity.taskInfo);
    } else if ((tag == AppDetailActivity.DOWNLOAD_STEP_PAUSED) || (tag == AppDetailActivity.DOWNLOAD_STEP_UPDATE_PAUSED)) {
      // Paused types 10 and 9 go to pauseNetworkWaitingTask. Otherwise, on network type 0 the
      // traffic dialog shows the bytes still to fetch, e.g. 5,000,000 − 1,200,000 = 3,800,000, and
      // any other network resumes the task at once.
      if ((activity.taskInfo.mPausedType == 10) || (activity.taskInfo.mPausedType == 9))
      {
        activity.appPauseWaittingNetworkTaskWithTaskInfo(activity.taskInfo);
      } else if ((activity.taskInfo != null) && (NetworkUtil.getNetworkType(activity) == 0))
      {
        CommonUtil.showNetworkTrafficDialogForUpdate(activity, activity.taskInfo.mFileSize - activity.taskInfo.mDownloadedSize,
          new AppDetailActivity$3$3(this), tag == AppDetailActivity.DOWNLOAD_STEP_UPDATE_PAUSED);
      } else {
        activity.appRestartTaskWithTaskInfo(activity.taskInfo);
      }
    }
    else if (tag == AppDetailActivity.DOWNLOAD_STEP_DOWNLOADING) {
      // Tags with no branch, such as waiting and verifying, make a click do nothing.
      activity.appPauseTaskWithTaskInfo(activity.taskInfo);
    } else if (tag == AppDetailActivity.DOWNLOAD_STEP_OPEN_BY_MANUAL)
    {
      // The manual open applies only when no app info has arrived, and uses the package name taken
      // from the intent.
      if ((activity.appInfo == null) && (activity.packageName != null)) {
        PackageHelper.launchApp(activity, activity.packageName);
      }
    }
  }
}
