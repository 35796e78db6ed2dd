/*
 * Shows one app-update entry in a list by copying a ViewDataHolder into its inflated views and
 * passing taps to a ListViewExItemListener. A constructor inflates the layout, then calls initUI
 * to find the child views and attach click handlers. updateUI(ViewDataHolder) fills every view and
 * keeps the holder, which the click handlers read. After that, onDataCacheChanged refreshes only
 * the operation button, and only when the holder's isDataChanged flag is set. Both update paths
 * clear that flag.
 */
package com.cyvolio.appmarket.app.listview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.util.CommonUtil;

public class ListViewItemForUpdate extends RelativeLayout implements
		OnListViewItemDataCacheChanged {

	ListViewExItemListener listViewExItemClickListener = null;

	/**
	 * The last bound holder. It is null until updateUI(ViewDataHolder) runs, and both click
	 * handlers and onDataCacheChanged read it.
	 */
	ViewDataHolder dataHolder = null;

	// 该item在listview中的位置
	public int position = -1;

	public TextView itemBg = null;

	public ThumbnailImageView appIcon = null;

	public TextView appName = null;

	public TextView appOpt = null;

	// 原大小
	public TextView appSize = null;
	// 版本号
	public TextView appVersion = null;
	// 最新版本号
	public TextView appNewVersion = null;
	// 节省大小
	public TextView appSaveSize = null;
	// 实际需要下载的大小
	public TextView needDownloadSize = null;

	/** 推荐语 */
	public TextView recommendView = null;

	/**
	 * Constructor for inflation from XML. It neither inflates the row layout nor calls initUI, so
	 * every view field stays null.
	 */
	public ListViewItemForUpdate(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewItemForUpdate(Context context,
			ListViewExItemListener listViewItemClickListener) {
		super(context);
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.listview_item_for_update, this);
		listViewExItemClickListener = listViewItemClickListener;
		initUI(root);
	}

	/**
	 * The layout is inflated into this view in both cases. With isInListView false, initUI
	 * searches from the inner listview_item_for_update view instead of from this row.
	 */
	public ListViewItemForUpdate(Context context,
			ListViewExItemListener listViewItemClickListener,
			boolean isInListView) {
		super(context);
		View root = null;
		listViewExItemClickListener = listViewItemClickListener;
		if (!isInListView) {
			root = LayoutInflater.from(getContext()).inflate(
					R.layout.listview_item_for_update, this);
			root = root.findViewById(R.id.listview_item_for_update);
		} else {
			root = LayoutInflater.from(getContext()).inflate(
					R.layout.listview_item_for_update, this);
		}
		initUI(root);
	}

	/** 用dataHolder中的数据来更新UI */
	private void updateUI() {
		dataHolder.isDataChanged = false;
		if (appOpt != null) {
			appOpt.setCompoundDrawablesWithIntrinsicBounds(0,
					dataHolder.appOptDrawableId, 0, 0);
			appOpt.setText(dataHolder.appOptText);
		}
	}

	public void initUI(View root) {
		itemBg = (TextView) root
				.findViewById(R.id.listview_item_for_update_bg_image);
		itemBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Background taps report the fixed operation code 13 instead of appOptType. They
				// are dropped when there is no listener or no app info.
				if (listViewExItemClickListener != null
						&& dataHolder.appInfo != null) {
					listViewExItemClickListener.onItemClick(dataHolder, 13);
				}
			}

		});
		appIcon = (ThumbnailImageView) root
				.findViewById(R.id.listview_item_for_update_app_icon);
		appName = (TextView) root
				.findViewById(R.id.listview_item_for_update_app_name);
		recommendView = (TextView) root
				.findViewById(R.id.listview_item_for_update_recommend_view);
		appSize = (TextView) root
				.findViewById(R.id.listview_item_for_update_app_size);
		appSaveSize = (TextView) root
				.findViewById(R.id.listview_item_for_update_app_save_size);
		appVersion = (TextView) root
				.findViewById(R.id.listview_item_for_update_app_version);
		appNewVersion = (TextView) root
				.findViewById(R.id.listview_item_for_update_app_new_version);
		needDownloadSize = (TextView) root
				.findViewById(R.id.listview_item_for_update_app_need_download);
		appOpt = (TextView) root
				.findViewById(R.id.listview_item_for_update_app_operation);
		appOpt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataHolder != null && dataHolder.appInfo != null) {
					// Reports the holder's appOptType, so the listener gets the operation that the
					// button currently shows.
					listViewExItemClickListener.onItemClick(dataHolder,
							dataHolder.appOptType);
				}
			}
		});
	}

	/** 数据缓存发生变化时的通知 */
	@Override
	public void onDataCacheChanged() {
		// Skips rows with no bound holder yet or with no pending change, so no needless text or
		// drawable updates happen.
		if (dataHolder != null && dataHolder.isDataChanged) {
			updateUI();
		}
	}

	public void updateUI(ViewDataHolder dataHolder) {
		this.dataHolder = dataHolder;
		// The flag is cleared because this full bind already shows the latest data. The position
		// is also stored as the background view's tag.
		dataHolder.isDataChanged = false;
		position = dataHolder.position;
		itemBg.setTag(position);
		appIcon.getThumbnailWithSize(dataHolder.appIcon,
				R.drawable.default_app_icon);
		appName.setText(dataHolder.appName);
		appSize.setText(dataHolder.appSize);
		// The original size is struck through only when both the saved size and the download size
		// are known, and setFlags then replaces all paint flags with strike-through plus
		// anti-alias. Otherwise both fields are blanked and only the strike-through bit is
		// cleared, so a row bound earlier with savings data loses the strike.
		if (dataHolder.needDownloadSize != null
				&& dataHolder.saveSize != null) {
			appSize.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			appSaveSize.setText(dataHolder.saveSize);
			needDownloadSize.setText(dataHolder.needDownloadSize);
		} else {
			appSaveSize.setText(null);
			needDownloadSize.setText(null);
			appSize.getPaint().setFlags(
					appSize.getPaintFlags()
							& (~Paint.STRIKE_THRU_TEXT_FLAG));
		}
		appVersion.setText(dataHolder.appVersion);
		appNewVersion.setText(dataHolder.appNewVersion);
		appOpt.setText(dataHolder.appOptText);
		appOpt.setCompoundDrawablesWithIntrinsicBounds(0,
				dataHolder.appOptDrawableId, 0, 0);

		// 推荐类型为0时不显示推荐语
		if (dataHolder.recommendType != 0) {
			recommendView.setVisibility(View.VISIBLE);
			recommendView.setText(dataHolder.recommendWord);

			int drawableId = R.drawable.tuijian2;
			if (dataHolder.recommendType == 2) {
				drawableId = R.drawable.tuijian4;
			}
			recommendView.setBackgroundDrawable(getResources().getDrawable(
					drawableId));
			appName.setPadding(0, 0, CommonUtil.dip2px(getContext(), 30), 0);
		} else {
			appName.setPadding(0, 0, 0, 0);
			recommendView.setVisibility(View.GONE);
		}
	}
}
