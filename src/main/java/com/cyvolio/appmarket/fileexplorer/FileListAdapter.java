/*
 * Turns the activity's files array into list rows. It keeps no data of its own: count and items
 * are read from the activity on every call, so the activity only swaps its array and calls
 * notifyDataSetChanged to refresh. Rows are inflated once, given a ViewHolder as their tag, and
 * rebound on reuse with icon, name, date and size.
 */
package com.cyvolio.appmarket.fileexplorer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class FileListAdapter extends BaseAdapter {
  final FileListActivity activity;

  FileListAdapter(FileListActivity activity){
    this.activity = activity;
  }

  private ViewHolder createHolder(View view) {
    ViewHolder holder = new ViewHolder(activity);
    holder.icon = (ImageView) view.findViewById(R.id.file_icon);
    holder.dateView = (TextView) view.findViewById(R.id.file_date);
    holder.sizeView = (TextView) view.findViewById(R.id.file_size);
    holder.nameView = (TextView) view.findViewById(R.id.file_name);
    holder.rowView = view.findViewById(R.id.row);

    return holder;
  }

  private void bindView(ViewHolder holder, File file) {
    FileType type = FileType.OTHER;
    holder.nameView.setText(file.getName());
    // classify checks the file system again for directories, so each bind costs a disk query on
    // top of the isDirectory call below.
    type = FileTypeMatcher.classify(file.getAbsolutePath());
    switch (type) {
    case FOLDER:
      holder.icon.setBackgroundResource(R.drawable.fileexplorer_folder);
      break;
    case PICTURE:
      holder.icon.setBackgroundResource(R.drawable.fileexplorer_image);
      break;
    case MUSIC:
      holder.icon.setBackgroundResource(R.drawable.fileexplorer_music);
      break;
    case VIDEO:
      holder.icon.setBackgroundResource(R.drawable.fileexplorer_video);
      break;
    case DOC:
      holder.icon.setBackgroundResource(R.drawable.fileexplorer_txt);
      break;
    case OTHER:
      holder.icon.setBackgroundResource(R.drawable.fileexplorer_other);
      break;
    }
    
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    holder.dateView.setText(dateFormat.format(new Date(file.lastModified())));
    // Directories get INVISIBLE rather than GONE, so the size slot keeps its space and the row
    // keeps the same layout as a file row.
    if (file.isDirectory()) {
      holder.sizeView.setVisibility(View.INVISIBLE);
    } else {
      holder.sizeView.setVisibility(View.VISIBLE);
      holder.sizeView.setText(CommonUtil.formatFileSize(file.length()));
    }
  }

  private View inflateRow() {
    return activity.inflater.inflate(R.layout.file_list_item, null);
  }

  @Override
  public int getCount() {
    // A null array, which listFiles returns for an unreadable directory, shows as an empty list
    // instead of failing.
    return activity.files == null ? 0 :activity.files.length;
  }

  @Override
  public Object getItem(int positon) {
    return activity.files[positon];
  }

  @Override
  public long getItemId(int positon) {
    return positon;
  }

  @Override
  public View getView(int position, View row, ViewGroup parent) {
    ViewHolder holder;

    // A recycled row already carries its holder from an earlier inflate; only a fresh row needs to
    // look up its child views.
    if (row != null) {
      holder = (ViewHolder) row.getTag();
    } else {
      row = inflateRow();
      holder = createHolder(row);
      row.setTag(holder);
    }

    bindView(holder, (File) getItem(position));

    return row;
  }

}
