/*
 * Cancel button of showConfirmDialog: it only dismisses the dialog, so no task or app is touched.
 */
package com.cyvolio.appmarket.app.detail;

import android.content.DialogInterface;

class AppDetailActivity$6 implements DialogInterface.OnClickListener {
  final AppDetailActivity activity;

  AppDetailActivity$6(AppDetailActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
