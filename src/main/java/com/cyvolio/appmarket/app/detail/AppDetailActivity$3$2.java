/*
 * Confirm callback of the unsupported-SDK dialog in the update step; on confirm the update still
 * goes through the signature check.
 */
package com.cyvolio.appmarket.app.detail;

import com.cyvolio.appmarket.util.DialogClickCallback;

class AppDetailActivity$3$2 implements DialogClickCallback {
  final AppDetailActivity$3 clickListener;

  AppDetailActivity$3$2(AppDetailActivity$3 clickListener) {
    this.clickListener = clickListener;
  }

  public void onCancelClick()
  {
  }

  public void onDownloadClick() {
    clickListener.activity.checkSignatureConflict();
  }
}
