/*
 * Uninstall button handler: asks the package helper to uninstall the package of the current
 * appInfo, which must be non-null at click time.
 */
package com.cyvolio.appmarket.app.detail;

import android.view.View;

import com.cyvolio.appmarket.util.helper.PackageHelper;

class AppDetailActivity$5 implements View.OnClickListener {
  final AppDetailActivity activity;

  AppDetailActivity$5(AppDetailActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    PackageHelper.uninstallPackage(activity, activity.appInfo.packageName);
  }
}
