/*
 * Feeds TransferActivity's list with the received files. getFileInfo gathers up to three root
 * paths, lists the transfer folder under each, drops .td files and sorts the rest newest first
 * with ComparatorFile. notifyDataSetChanged is overridden to rescan before every redraw and to
 * update the activity's delete button, empty view and deleteMode. getView reuses rows through
 * ViewHolder, and setView rebinds each row's icon, text and click handlers to the current file and
 * mode.
 */
package com.cyvolio.appmarket.app.pctransfer;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TransferFileListAdapter extends BaseAdapter {

	final TransferActivity activity;
	
	TransferFileListAdapter(TransferActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Mirrors fileDirList's size and is set only by getFileInfo; it stays 0 until the first
	 * rescan, so the list asks for no items while fileDirList is null.
	 */
	int size = 0;

	List fileDirList = null;

	@Override
	public int getCount() {
		return size;
	}

	/**
	 * Listeners are rebuilt on each bind because a recycled row may now show a different file and
	 * mode.
	 */
	final private void setView(final ViewHolder holder, final File file) {
		Drawable draw = null;
		if (!activity.deleteMode) {
			draw = activity.getResources().getDrawable(R.drawable.ic_btn_open_n);
			holder.operateView.setText("打开");
		} else {
			draw = activity.getResources().getDrawable(R.drawable.ic_btn_del);
			holder.operateView.setText("删除");
		}
		holder.operateView.setCompoundDrawablesWithIntrinsicBounds(null, draw,
				null, null);

		holder.operateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!activity.deleteMode)
					activity.openFile(file);
				else {
					// 检测删除prompt设置
					if (SettingController.getInstance()
							.getFileTransferDeleteFileFlag(activity)) {
						// The stored flag decides whether to confirm first. Both branches pass the
						// icon's background bitmap, set by the switch below from a drawable
						// resource, so the animation copies the icon.
						activity.showDeleteFileTipsDialog(file, holder.iconView, activity.delete, ((BitmapDrawable)holder.iconView.getBackground()).getBitmap());
					} else {
						activity.deleteTaskFile(file);
						activity.showDeleteAnimation(holder.iconView, activity.delete, ((BitmapDrawable)holder.iconView.getBackground()).getBitmap());
						// Without confirmation, the same order of delete, animate and rescan as
						// the dialog's delete button runs here.
						activity.adapter.notifyDataSetChanged();
					}
				}

			}
		});

		// 进入详情
		holder.left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示详情
				activity.showFileDetails(file);
			}
		});

		// 设置长按删除
		holder.left.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// A long press only enters delete mode and never leaves it; returning true
				// consumes the press so the click listener does not also fire.
				if (!activity.deleteMode) {
					activity.changeToMode();
				}

				return true;
			}

		});

		// The icon is chosen by the file type derived from the name; unmatched types use the
		// generic icon.
		FileHelper.FileType type = FileHelper.getFileType(file.getName());
		switch (type) {
		case APK:
			holder.iconView.setBackgroundResource(R.drawable.ic_file_apk);
			break;
		case MUSIC:
			holder.iconView.setBackgroundResource(R.drawable.ic_file_music);
			break;
		case VIDEO:
			holder.iconView.setBackgroundResource(R.drawable.ic_file_video);
			break;
		case PICTURE:
			holder.iconView.setBackgroundResource(R.drawable.ic_file_pic);
			break;
		case DOC:
			holder.iconView.setBackgroundResource(R.drawable.ic_file_doc);
			break;
		case OTHER:
			holder.iconView.setBackgroundResource(R.drawable.ic_file_other);
			break;
		default:
			holder.iconView.setBackgroundResource(R.drawable.ic_file_other);
			break;
		}
		holder.sizeView.setText(CommonUtil.formatFileSize(file.length()));
		holder.fileNameView.setText(file.getName());
	}

	@Override
	public Object getItem(int position) {
		return fileDirList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, which shift after each rescan.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Newly inflated rows cache their child views in a ViewHolder stored as the row's tag.
		if (convertView == null) {
			convertView = activity.inflater.inflate(
					R.layout.listitem_transfer_file, null);

			holder = new ViewHolder(activity);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.operateView = (TextView) convertView.findViewById(R.id.tv_oper);
			holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
			holder.fileNameView = (TextView) convertView.findViewById(R.id.tv_filename);
			holder.left = convertView.findViewById(R.id.item_layout);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final File file = (File) getItem(position);
		setView(holder, file);

		return convertView;
	}

	/*
	 * 从各接收目录中获取所有文件
	 */
	public void getFileInfo() {

		// 获取文件夹名称（默认）
		String storageDir = FileHelper.getFileTransferDirName();

		// 获取内置SDcard路径（与注册给接收服务的根一致）
		String sdcardPath = CommonUtil.getInnerSdcardPath();

		// 获取扩展名路径
		String sdcardDir = FileHelper.getFileTransferSDcardDir();

		// 获取内置store
		String innerStoreDir = FileHelper
				.getAppDataPath(XLMarketApplication.getInstance().getApplicationContext());

		// 导入路径集合
		List pathList = new ArrayList();

		// 添加内置store
		if (innerStoreDir != null)
			pathList.add(innerStoreDir);

		// 判断内置路径
		if (sdcardDir != null)
			// 内置外部不同
			if (!sdcardDir.equals(innerStoreDir))
				pathList.add(sdcardDir);

		// 判断SDCardPath
		if (sdcardPath != null)
			if (!sdcardPath.equals(innerStoreDir)
					&& !sdcardPath.equals(sdcardDir))
				pathList.add(sdcardPath);

		// pathList holds up to three roots in order: app data path, transfer SD dir, inner SD card
		// path. Each is added only if it is non-null and differs from those before it; if the SD
		// dir equals the app data path, only two roots are scanned. fileDirList is replaced on
		// every call.
		fileDirList = new ArrayList();
		// 遍历pathList里找到接收文件目录，导入到fileDirList
		if(pathList.size() > 0) {	
			for (Object path : pathList) {
				// Root and folder name are joined by plain concatenation, with no separator added.
				File fileDir = new File(path + storageDir);
				if (fileDir.exists() && fileDir.isDirectory()) {
					// listFiles can return null on an I/O error; subdirectories are not filtered
					// out, only names ending in .td.
					File[] files = fileDir.listFiles();
					if (files != null && files.length > 0) {
						for (int i = 0; i < files.length; i++) {
							// 排除辅助文件
							if (!files[i].getName().endsWith(".td"))
								fileDirList.add(files[i]);
						}
					}
				}
			}
		}

		// size is taken before sorting newest modification first; an empty list skips the sort.
		size = fileDirList.size();
		if(size > 0)
			Collections.sort(fileDirList, new ComparatorFile(activity));
	}

	@Override
	public void notifyDataSetChanged() {
		getFileInfo();
		// An empty list disables deletion, shows the empty view and resets deleteMode, so rows
		// bind in open mode when files return.
		if (size == 0) {
			activity.delete.setEnabled(false);
			activity.emptyView.setVisibility(View.VISIBLE);
			//back to normal mode
			activity.deleteMode = false;
		} else {
			activity.delete.setEnabled(true);
			activity.emptyView.setVisibility(View.INVISIBLE);
		}
		// Called last so the list view redraws from the freshly scanned data.
		super.notifyDataSetChanged();
	}

}
