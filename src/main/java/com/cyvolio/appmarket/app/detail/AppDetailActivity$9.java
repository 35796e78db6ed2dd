/*
 * Timeout task posted by startLoadingTimer; it carries its load's start time so onLoadingTimeout
 * can ignore loads that were replaced.
 */
package com.cyvolio.appmarket.app.detail;

class AppDetailActivity$9 implements Runnable
{
  final AppDetailActivity activity;
  private final long time;

  AppDetailActivity$9(AppDetailActivity activity, long time)
  {
    this.activity = activity;
    this.time = time;
  }

  public void run() {
    activity.onLoadingTimeout(time);
  }
}
