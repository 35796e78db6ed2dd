/*
 * Confirm callback of the signature-conflict dialog: the update goes on to its traffic dialog
 * through appUpdateWithAppInfo, and cancel stops it.
 */
package com.cyvolio.appmarket.app.detail;

import com.cyvolio.appmarket.util.DialogClickCallback;

class AppDetailActivity$2 implements DialogClickCallback {
  final AppDetailActivity activity;

  AppDetailActivity$2(AppDetailActivity activity) {
    this.activity = activity;
  }

  public void onCancelClick()
  {
  }

  public void onDownloadClick() {
    activity.appUpdateWithAppInfo(activity.appInfo);
  }
}
