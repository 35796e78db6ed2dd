/*
 * Confirm callback of the traffic dialog shown when resuming a paused task; on confirm it resumes
 * the activity's task as cached at click time.
 */
package com.cyvolio.appmarket.app.detail;

import com.cyvolio.appmarket.util.DialogClickCallback;

class AppDetailActivity$3$3 implements DialogClickCallback {
  final AppDetailActivity$3 clickListener;

  AppDetailActivity$3$3(AppDetailActivity$3 clickListener) {
    this.clickListener = clickListener;
  }

  public void onCancelClick()
  {
  }

  public void onDownloadClick() {
    clickListener.activity.appRestartTaskWithTaskInfo(clickListener.activity.taskInfo);
  }
}
