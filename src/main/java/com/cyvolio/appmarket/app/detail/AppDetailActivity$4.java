/*
 * Reload button on the error view: reruns loadUrl, which hides the error, restarts the spinner and
 * timeout, and loads again.
 */
package com.cyvolio.appmarket.app.detail;

import android.view.View;

class AppDetailActivity$4 implements View.OnClickListener {
  final AppDetailActivity activity;

  AppDetailActivity$4(AppDetailActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    activity.loadUrl();
  }
}
