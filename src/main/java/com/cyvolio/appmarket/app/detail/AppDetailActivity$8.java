/*
 * Listener that doBackProgress registers for the download service becoming ready: it opens
 * MainActivity, finishes this detail page and plays the exit transition.
 */
package com.cyvolio.appmarket.app.detail;

import android.content.Intent;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper.OnServicePreparedListener;

class AppDetailActivity$8 implements OnServicePreparedListener {
  final AppDetailActivity activity;

  AppDetailActivity$8(AppDetailActivity activity) {
    this.activity = activity;
  }

  public void onServicePrepared(DownloadService service) {
    Intent intent = new Intent(activity, MainActivity.class);
    activity.startActivity(intent);
    activity.finish();

    activity.overridePendingTransition(2130968587, 2130968590);
  }
}
