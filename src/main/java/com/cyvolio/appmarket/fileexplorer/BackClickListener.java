/*
 * Sends clicks from the title bar's back view to the activity's onBackPressed, so both back paths
 * act alike.
 */
package com.cyvolio.appmarket.fileexplorer;

import android.view.View;

class BackClickListener implements View.OnClickListener {
  final FileListActivity activity;

  BackClickListener(FileListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onBackPressed();
  }
}
