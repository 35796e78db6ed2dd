/*
 * Row view for one list entry: it inflates a row layout into itself, caches the child views in
 * public fields in initUI, and fills them from a ViewDataHolder in updateUI(ViewDataHolder). The
 * bound holder is kept so that a row click can pass it to the listener and onDataCacheChanged can
 * clear its isDataChanged flag. With noNeedInit set to true, the three-argument constructor leaves
 * every view field null, so updateUI(ViewDataHolder) needs initUI to have run on an inflated view
 * first.
 */
package com.cyvolio.appmarket.app.tab.classify.muzhiwan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class ListViewItemForGpk extends RelativeLayout implements
		OnListViewItemDataCacheChanged {

	ListViewExItemListener listViewExItemListener = null;
	ViewDataHolder dataHolder = null;

	/**
	 * Neither inflates nor calls initUI, so the listener and every view field remain null.
	 */
	public ListViewItemForGpk(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewItemForGpk(Context context,
			ListViewExItemListener listViewExItemListener) {
		super(context);
		View rlView = LayoutInflater.from(getContext()).inflate(
				2130903048, this);
		this.listViewExItemListener = listViewExItemListener;
		initUI(rlView);
	}

	// noNeedInit 为 true 时不初始化UI
	public ListViewItemForGpk(Context context,
			ListViewExItemListener listViewExItemListener, boolean noNeedInit) {
		super(context);
		this.listViewExItemListener = listViewExItemListener;
		// Inflation and initUI are skipped only when noNeedInit is true; the listener is stored
		// either way.
		if (!noNeedInit) {
			View rlView = LayoutInflater.from(getContext()).inflate(
					2130903048, this);
			initUI(rlView);
		}
	}

	public int position = -1;

	public TextView itemBg = null;

	// 应用图标
	public ThumbnailImageView appIcon = null;
	// 应用名称
	public TextView appName = null;
	// 操作状态文字
	public TextView appOpt = null;
	// 应用大小
	public TextView appSize = null;
	// 下载量
	public TextView appDlCount = null;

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
		itemBg = (TextView) view.findViewById(R.id.COMMON_APP_ITEM_LAYER);
		// The whole row layer is the click target; it forwards the holder last bound by updateUI,
		// and only when a listener is set and the holder carries appInfo.
		itemBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listViewExItemListener
						&& null != dataHolder.appInfo) {
					listViewExItemListener.onItemClick(dataHolder,
							13);
				}
			}
		});

		appIcon = (ThumbnailImageView) view.findViewById(R.id.COMMON_APP_ICON);
		appName = (TextView) view.findViewById(R.id.COMMON_APP_SHOW_TXT);

		recommendView = (TextView)view.findViewById(R.id.COMMON_MUST_TXT);
		
		appRating = (RatingBar) view.findViewById(R.id.COMMON_APP_SCORE);

		// 评分条只用于显示，屏蔽触摸
		appRating.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				return true;
			}
		});

		appSize = (TextView) view.findViewById(R.id.COMMON_APP_SIZE);
		appDlCount = (TextView) view.findViewById(R.id.COMMON_APP_DOWN);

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
		// The null test covers a row that has not been bound yet; only a holder flagged as changed
		// has its flag cleared.
		if (null != dataHolder && dataHolder.isDataChanged) {
			updateUI();
		}
	}

	public void updateUI(ViewDataHolder dataHolder) {
		this.dataHolder = dataHolder;
		// Clearing the flag at bind time marks the holder as matching what this row now shows.
		dataHolder.isDataChanged = false;

		appIcon.getThumbnailWithSize(dataHolder.appIcon,
				2130837515);
		appName.setText(dataHolder.appName);
		appRating.setRating(dataHolder.appRating);
		position = dataHolder.position;
		appDlCount.setText(dataHolder.appDlCount);

		// Any non-zero recommendType shows the badge with recommendWord; type 2 picks the second
		// background and every other non-zero value the first. The name then gets 30dp of right
		// padding, converted to pixels by dipToPx.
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
			// Resetting the padding to zero restores the name's full width after a holder with a
			// badge was bound before.
			appName.setPadding(0, 0, 0, 0);
			recommendView.setVisibility(View.GONE);
		}
	}

}
