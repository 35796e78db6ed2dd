/*
 * Confirm callback of the unsupported-SDK dialog in the download step; on confirm the normal
 * download flow, traffic dialog included, runs anyway.
 */
package com.cyvolio.appmarket.app.detail;

import com.cyvolio.appmarket.util.DialogClickCallback;

class AppDetailActivity$3$1 implements DialogClickCallback {
  final AppDetailActivity$3 clickListener;

  AppDetailActivity$3$1(AppDetailActivity$3 clickListener) {
    this.clickListener = clickListener;
  }

  public void onCancelClick()
  {
  }

  public void onDownloadClick() {
    clickListener.activity.appDownloadWithAppInfo(clickListener.activity.appInfo);
  }
}
