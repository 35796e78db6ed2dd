/*
 * Builds a list row for an app with a description line, plus icon, name, size, download count,
 * rating, action button and optional ribbon. updateUI(ViewDataHolder) binds every view and stores
 * the holder. onDataCacheChanged then redraws just the action button while the holder's
 * isDataChanged flag is set. Background clicks pass the holder to the listener with type 13;
 * action-button clicks pass the holder's appOptType. The views are only available after the
 * listener constructor has inflated the layout and run initUI.
 */
package com.cyvolio.appmarket.app.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.util.CommonUtil;

public class ListViewItemForDescription extends RelativeLayout implements OnListViewItemDataCacheChanged{
	/**
	 * Nullable; the background click handler checks it before forwarding.
	 */
	ListViewExItemListener listViewExItemClickListener = null;
	ViewDataHolder dataHolder = null;
	
	public int position = -1;
	public TextView itemBg = null;
	public ThumbnailImageView appIcon = null;
	public TextView appName = null;
	public TextView appOpt = null;
	public TextView appSize = null;
	
	public TextView appInfo = null;
	public TextView needDownloadSize = null;
	public TextView appDlCount= null;
	public RatingBar appRating = null;
	
	public TextView recommendView = null;
	
	public ListViewItemForDescription(Context context, ListViewExItemListener listViewExItemListener) {
		super(context);
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View v = inflate.inflate(R.layout.list_element_include_des, this);
		this.listViewExItemClickListener = listViewExItemListener;
		initUI(v);
	}
	
	/**
	 * Inflates nothing, so all view fields stay null unless initUI is later called with a suitable
	 * view.
	 */
	public ListViewItemForDescription(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initUI(View v) {
		itemBg = (TextView) v.findViewById(R.id.item_bg);
		itemBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listViewExItemClickListener!= null && dataHolder.appInfo != null) {
					listViewExItemClickListener.onItemClick(dataHolder, 13);
				}
			}
		});
		
		appIcon = (ThumbnailImageView) v.findViewById(R.id.app_icon);
		appName = (TextView) v.findViewById(R.id.app_name);
		recommendView = (TextView) v.findViewById(R.id.help_view);
		appSize = (TextView) v.findViewById(2131361849);
		appDlCount = (TextView) v.findViewById(R.id.app_download_count);
		appInfo = (TextView) v.findViewById(R.id.app_info_tv);
		appRating = (RatingBar) v.findViewById(R.id.app_rating);
		appOpt = (TextView) v.findViewById(R.id.app_opt);
		appOpt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataHolder != null && dataHolder.appInfo != null) {
					listViewExItemClickListener.onItemClick(dataHolder, dataHolder.appOptType);
				}
			}
		});
	}
	
	/**
	 * Partial refresh: it clears the changed flag first, then updates only the action button's top
	 * drawable and label.
	 */
	private void updateUI() {
		dataHolder.isDataChanged = false;
		if (appOpt != null) {
			appOpt.setCompoundDrawablesWithIntrinsicBounds(0, dataHolder.appOptDrawableId, 0, 0);
			appOpt.setText(dataHolder.appOptText);
		}
	}
	
	@Override
	public void onDataCacheChanged() {
		// Only a holder flagged as changed triggers work, so unaffected rows are left untouched.
		if (dataHolder != null && dataHolder.isDataChanged) {
			updateUI();
		}
	}
	
	/**
	 * Stores the holder and clears its changed flag, then writes every view from it. The clickable
	 * views are not tagged with the position here.
	 */
	public void updateUI(ViewDataHolder dataHolder) {
		this.dataHolder = dataHolder;
		this.dataHolder.isDataChanged = false;
		// For save-type downloads, the size slot shows saveSize rather than appSize.
		if (dataHolder.isDownloadTypeSave) {
			appSize.setText(dataHolder.saveSize);
		} else {
			appSize.setText(dataHolder.appSize);
		}
		
		position = dataHolder.position;
		appIcon.getThumbnailWithSize(dataHolder.appIcon, R.drawable.ic_application_default);
		appName.setText(dataHolder.appName);
		
		appInfo.setText(dataHolder.appDescription);
		appDlCount.setText(dataHolder.appDlCount);
		
		appRating.setRating(dataHolder.appRating);
		appOpt.setCompoundDrawablesWithIntrinsicBounds(0, dataHolder.appOptDrawableId, 0, 0);
		appOpt.setText(dataHolder.appOptText);
		
		// A non-zero recommendType shows the ribbon: type 2 uses the hot drawable, other values
		// the new drawable. The name gains 30dp of right padding so it does not run under the
		// ribbon.
		if (dataHolder.recommendType != 0) {
			recommendView.setVisibility(View.VISIBLE);
			recommendView.setText(dataHolder.recommendWord);
			int drawable = R.drawable.ic_ribbon_new;
			if (dataHolder.recommendType == 2) {
				drawable = R.drawable.ic_ribbon_hot;
			}
			recommendView.setBackgroundDrawable(getResources().getDrawable(drawable));
			appName.setPadding(0, 0, CommonUtil.dip2px(getContext(), 30), 0);
		} else {
			// Resets the padding and hides the ribbon so that a reused row drops any ribbon from
			// its earlier data.
			appName.setPadding(0, 0, 0, 0);
			recommendView.setVisibility(View.GONE);
		}
	}
}
