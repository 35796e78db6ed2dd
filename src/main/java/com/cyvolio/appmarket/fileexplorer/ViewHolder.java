/*
 * Caches the child views of one list row. It is stored as the row's tag, so recycled rows skip
 * repeated view lookups.
 */
package com.cyvolio.appmarket.fileexplorer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

  ImageView icon;
  TextView dateView;
  TextView sizeView;
  TextView nameView;
  View rowView;
  final FileListActivity activity;
  
  ViewHolder(FileListActivity activity) {
    this.activity = activity;
  }

}
