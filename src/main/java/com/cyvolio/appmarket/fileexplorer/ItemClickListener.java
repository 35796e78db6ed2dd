/*
 * Opens the tapped row in place when it is a directory; taps on plain files do nothing. The
 * position indexes the activity's current files array directly.
 */
package com.cyvolio.appmarket.fileexplorer;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
  final FileListActivity activity;

  ItemClickListener(FileListActivity that) {
    activity = that;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    if (activity.files[position].isDirectory()) {
      activity.openDirectory(activity.files[position]);
    }
  }
}
