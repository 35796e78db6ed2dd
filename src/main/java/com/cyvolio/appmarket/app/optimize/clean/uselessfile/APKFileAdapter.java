/*
 * Shows a scanned list of leftover APK files as selectable rows, each giving the app's label,
 * icon, file size, install state and version. The caller hands in a list of APKFileItem entries
 * through setDataAndNotify, and getAmazingView fills one row per entry. Tapping a row's checkbox
 * area, selectAll or decteAll changes the entries' isSelect flags. Only checkbox taps are reported
 * to the one registered SelectChanageListener. Tapping the right-hand area starts installing that
 * file. The section and pinned-header hooks return fixed values or do nothing.
 */
package com.cyvolio.appmarket.app.optimize.clean.uselessfile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.ScanUselessFileThread.UselessFileInfo;
import com.cyvolio.appmarket.app.ui.AmazingAdapter;
import com.cyvolio.appmarket.util.helper.ApkInfo;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.Iterator;
import java.util.List;

/**
 *  无用安装包文件adapter
 */
public class APKFileAdapter extends AmazingAdapter
{
	
	/**
	 * Used to inflate rows and passed to PackageHelper.installApk when an install is started.
	 */
	Context mContext = null;
	/**
	 * This is a raw list, and every element is cast to APKFileItem, so it must hold nothing else.
	 * It is null until setDataAndNotify is called, and then getCount returns 0.
	 */
	private List mApkFileList = null;
	//选择或者非选择状态改变监听器
	SelectChanageListener mClickBtnListener = null;
	
	public APKFileAdapter(Context context)
	{
		this.mContext = context;
	}

	@Override
	public Object getItem(int position)
	{
		return mApkFileList != null ? mApkFileList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it does not stay with an entry when the data is
		// replaced.
		return position;
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder viewHolder;
		// 判断tag是否为空，为空的话就讲控件保存起来
		if (convertView == null || convertView.getTag() == null) {
			// tag为空，说明布局缓存池中没有，需要重新inflate
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.apkfile_list_item, null);

			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.apkfile_item_title);
			viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.apkfile_item_size);
			viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.apkfile_item_icon);
			
			viewHolder.mState = (TextView) convertView.findViewById(R.id.apkfile_item_state);
			viewHolder.mVersion = (TextView) convertView.findViewById(R.id.apkfile_item_version);
			viewHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.checkbox);
			viewHolder.mCheckBoxLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
			viewHolder.mRightLayout = (RelativeLayout)convertView.findViewById(R.id.update_container_right);
			convertView.setTag(viewHolder);
		} else {
			// 直接取出缓存的ViewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// With no data, the recycled row is returned without being bound to any entry.
		if(mApkFileList == null || mApkFileList.size() <= 0)
		{
			return convertView;
		}
		
		final APKFileItem item =(APKFileItem) mApkFileList.get(position);
		
		final UselessFileInfo mFileInfo = item.mFileInfo;
		final ApkInfo apkInfo = mFileInfo.apkInfo;
		//对应的本地应用包信息，有可能是null
		PackageInfo localPackageInfo = mFileInfo.localPackageInfo;
		
		if(apkInfo != null)
		{
			CharSequence label = apkInfo.getAppLabel();
			// A missing or empty label falls back to the label of the installed package of the
			// same app, if there is one. Otherwise the row shows "未知".
			if(label == null || "".equals(label))
			{
				CharSequence appLabel = "未知";
				if(localPackageInfo != null)
				{
					appLabel = localPackageInfo.applicationInfo.loadLabel(CommonUtil.getAppContext().getPackageManager());
				}
				viewHolder.mTitle.setText(appLabel);
			}else{
				viewHolder.mTitle.setText(label);
			}
			
			
			Drawable icon = apkInfo.getAppIcon();
			// The icon falls back in this order: the APK's own icon, then the installed app's
			// icon, then the default icon.
			if(icon == null)
			{
				if(localPackageInfo != null)
				{
					viewHolder.mIcon.setImageDrawable(localPackageInfo.applicationInfo.loadIcon(CommonUtil.getAppContext().getPackageManager()));
				}else{
					viewHolder.mIcon.setImageResource(R.drawable.app_icon_default);
				}
			}else{
				viewHolder.mIcon.setImageDrawable(icon);
			}
			String size = CommonUtil.formatSize( mFileInfo.fileSize, 1);
			viewHolder.mFileSize.setText("大小：".concat(size));
			
			// Maps the scan result to a state label; for example OLDVERSION shows "旧版本".
			switch (mFileInfo.apkFileType) {
				case INSTALLED:
					viewHolder.mState.setText("已安装");
					break;
				case OLDVERSION:
					viewHolder.mState.setText("旧版本");
					break;
				case BREAKAGE:
					viewHolder.mState.setText("已损坏");
					break;
				case NOT_INSTALL:
					viewHolder.mState.setText("未安装");
					break;
	
				// Any other type gets the same damaged label as BREAKAGE.
				default:
					viewHolder.mState.setText("已损坏");
					break;
			}
			String versionName = apkInfo.getVersionName();
			viewHolder.mVersion.setText("版本：".concat(versionName));
		}else{
			// A file with no parsed APK info is shown as damaged. The version text is cleared so
			// that a recycled row does not keep an older version.
			viewHolder.mTitle.setText("未知");
			viewHolder.mIcon.setImageResource(R.drawable.app_icon_default);
			String size = CommonUtil.formatSize( mFileInfo.fileSize, 1);
			viewHolder.mFileSize.setText("大小：".concat(size));
			
			viewHolder.mState.setText("已损坏");
			viewHolder.mVersion.setText("");
		}
		
		// The checkbox image is set on every bind because a recycled row still shows the previous
		// entry's image.
		if(item.isSelect)
		{
			viewHolder.mCheckBox.setImageResource(R.drawable.uninst_checked);
		}else
		{
			viewHolder.mCheckBox.setImageResource(R.drawable.uninst_unchecked);
		}
		// Listeners are attached again on every bind so that the captured item always matches the
		// row now shown.
		viewHolder.mCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag and reports the new value to the listener, if one is registered.
				boolean selected = item.isSelect ? false : true;
				notifyDataSetChanged();
				
				item.isSelect = selected;
				if(mClickBtnListener != null){
					mClickBtnListener.onSelectChanaged(item, selected);
				}
			}
		});
		
		//处理右侧安装逻辑
		viewHolder.mRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Installs straight from the scanned file path of this row's entry.
				PackageHelper.installApk(mContext, mFileInfo.filePath);

			}
		});
		
		return convertView;
	}

	@Override
	public int getCount() {
		return mApkFileList != null ? mApkFileList.size() : 0;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

	@Override
	protected void onNextPageRequested(int page) {
		
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) 
	{
	}
	
	/**
	 * 全选
	 */
	public void selectAll()
	{
		// Does nothing when there is no data. Bulk changes are not reported to the listener.
		if(mApkFileList == null || mApkFileList.size() <= 0)
		{
			return;
		}
		
		Iterator iterator = mApkFileList.iterator();
		while(iterator.hasNext())
		{
			((APKFileItem)iterator.next()).isSelect = true;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 全不选
	 */
	public void decteAll()
	{
		if(mApkFileList == null || mApkFileList.size() <= 0)
		{
			return;
		}
		
		Iterator iterator = mApkFileList.iterator();
		while(iterator.hasNext())
		{
			((APKFileItem)iterator.next()).isSelect = false;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 重新设置数据，并且刷新视图
	 * @param apkFileList
	 */
	public void setDataAndNotify(List apkFileList)
	{
		this.mApkFileList = apkFileList;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Only one listener is kept, and registering another replaces it.
	 */
	public void addClickBtnObserver(SelectChanageListener clickBtnObserver)
	{
		this.mClickBtnListener = clickBtnObserver;
	}
	
	public void removeBtnObserver()
	{
		this.mClickBtnListener = null;
	}
	
	/**
	 * Row model that pairs a scan result with its checkbox state.
	 */
	public static class APKFileItem
	{
		public boolean isSelect;
		public UselessFileInfo mFileInfo;
	}

	/**
	 * Sections are not used, so every section maps to position 0.
	 */
	@Override
	public int getPositionForSection(int section)
	{
		return 0;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}
	
	public interface SelectChanageListener
	{
		public void onSelectChanaged(APKFileItem item, boolean isSelect);
	}
	
	/**
	 * Cached in the row's tag so that views are looked up only once, when the row is inflated.
	 */
	class ViewHolder {
		TextView mTitle;
		TextView mFileSize;
		ImageView mIcon;;
		ImageView mCheckBox;
		RelativeLayout mRightLayout;
		LinearLayout mCheckBoxLayout;
		TextView mState;
		TextView mVersion;
	};

}
