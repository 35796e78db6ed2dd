/*
 * Row view that binds a ViewDataHolder in the same way as the plain row but uses a layout that
 * also shows the app description. Only the two-argument constructor inflates the layout and runs
 * initUI; the row click forwards the bound holder to the listener, and onDataCacheChanged just
 * clears the holder's change flag.
 */
package com.cyvolio.appmarket.app.tab.classify.muzhiwan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.listview.ListViewExItemListener;
import com.cyvolio.appmarket.app.listview.OnListViewItemDataCacheChanged;
import com.cyvolio.appmarket.app.listview.ViewDataHolder;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.util.CommonUtil;

public class ListViewItemForGpkWithDescription extends RelativeLayout implements
		OnListViewItemDataCacheChanged {

	ListViewExItemListener listViewExItemClickListener = null;
	ViewDataHolder dataHolder = null;

	/**
	 * Does not inflate or call initUI, so the listener and every view field remain null.
	 */
	public ListViewItemForGpkWithDescription(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	

	public ListViewItemForGpkWithDescription(Context context,
			ListViewExItemListener listViewExItemClickListener) {
		super(context);
		View rlView = LayoutInflater.from(getContext()).inflate(
				2130903049, this);
		this.listViewExItemClickListener = listViewExItemClickListener;
		initUI(rlView);
	}

	public int position = -1;

	public TextView itemBg = null;

	// 应用图标
	public ThumbnailImageView appIcon = null;
	// 应用名称
	public TextView appName = null;
	// 应用大小
	public TextView appSize = null;
	// 需要下载的大小
	public TextView needDownloadSize = null;
	// 下载量
	public TextView appDlCount = null;
	// 应用描述
	public TextView appInfo = null;

	public RatingBar appRating = null;

	// 推荐
	public TextView recommendView = null;

	/**
	 * 初始化Item中view控件
	 * 
	 * @param view
	 *            要初始化的view
	 */
	public void initUI(View view) {
		itemBg = (TextView) view.findViewById(R.id.COMMON_ITEM_LAYER);
		// Forwards the holder last bound by updateUI, and only when a listener is set and the
		// holder carries appInfo.
		itemBg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != listViewExItemClickListener
						&& null != dataHolder.appInfo) {
					listViewExItemClickListener.onItemClick(dataHolder,
							13);
				}
			}
		});

		appIcon = (ThumbnailImageView) view.findViewById(R.id.COMMON_ICON);
		appName = (TextView) view.findViewById(R.id.COMMON_TITLE);
		
		recommendView = (TextView)view.findViewById(R.id.COMMON_MUST_TXT);

		appSize = (TextView) view.findViewById(R.id.COMMON_TXT_SIZE);
		appDlCount = (TextView) view.findViewById(R.id.COMMON_TXT_DOWNLOAD);
		appInfo = (TextView) view.findViewById(R.id.COMMON_APP_INFO);
		appRating = (RatingBar) view.findViewById(R.id.COMMON_RATING_BAR);
	}

	/**
	 * 重置数据变动标记
	 */
	private void updateUI() {
		// Only clears the flag; no child view is redrawn by this overload.
		dataHolder.isDataChanged = false;
	}

	/**
	 * 数据变动回调
	 */
	@Override
	public void onDataCacheChanged() {
		// The null test covers a row that has not been bound yet.
		if (null != dataHolder && dataHolder.isDataChanged) {
			updateUI();
		}
	}

	public void updateUI(ViewDataHolder dataHolder) {
		this.dataHolder = dataHolder;
		// Clearing the flag at bind time marks the holder as matching what this row now shows.
		dataHolder.isDataChanged = false;

		position = dataHolder.position;
		appIcon.getThumbnailWithSize(dataHolder.appIcon,
				2130837515);
		appName.setText(dataHolder.appName);
		
		// The description comes from appDescription, the one field this row binds that the plain
		// row does not.
		appInfo.setText(dataHolder.appDescription);
		
		appDlCount.setText(dataHolder.appDlCount);
		appRating.setRating(dataHolder.appRating);
		
		// Same badge rule as the plain row: recommendType 2 uses the second background, and any
		// other non-zero value the first; zero hides the badge and removes the name's padding.
		if (dataHolder.recommendType != 0) {
			recommendView.setVisibility(View.VISIBLE);
			recommendView.setText(dataHolder.recommendWord);
			int id = 2130837516;
			if (dataHolder.recommendType == 2) {
				id = 2130837517;
			}
			recommendView.setBackgroundDrawable(getResources().getDrawable(id));
			int padding = CommonUtil.dipToPx(getContext(), 30);
			appName.setPadding(0, 0, padding, 0);
		} else {
			appName.setPadding(0, 0, 0, 0);
			recommendView.setVisibility(View.GONE);
		}
		
		
		
	}

}
