/*
 * Builds a list row for an app that is downloading. It shows the icon, name, total size, a
 * progress bar with a failed-state twin, saved size, speed, an action button and an optional
 * ribbon. updateUI(ViewDataHolder) binds the fixed parts, then calls the private updateUI(), which
 * onDataCacheChanged also runs while the holder's isDataChanged flag is set. That method clears
 * the flag, picks normal or failed styling from the task state, and writes the speed and progress.
 * isProgressBarShowingFailed records which bar is visible, so visibility and colours change only
 * when the state flips.
 */
package com.cyvolio.appmarket.app.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.util.CommonUtil;

public class ListViewItemForDownload extends RelativeLayout implements OnListViewItemDataCacheChanged {
	ListViewExItemListener listViewExItemClickListener = null;
	/**
	 * Holder from the last full bind; while it is null, cache-change callbacks are ignored.
	 */
	ViewDataHolder dataHolder = null;
	
	public int position = -1;
	public TextView itemBg = null;
	public ThumbnailImageView appIcon = null;
	public TextView appName = null;
	public ProgressBar appProgressBar = null;
	public ProgressBar appProgressBarFailed = null;
	/**
	 * Tracks which bar updateUI() last made visible; visibility and text colours are rewritten
	 * only when the task state disagrees with it.
	 */
	private boolean isProgressBarShowingFailed = false;
	public TextView appOpt = null;
	public TextView appSize = null;
	public TextView appSaveSize = null;
	public TextView appDownloadSpeed = null;
	
	public TextView recommendView = null;

	
	public ListViewItemForDownload(Context context, ListViewExItemListener listViewExItemListener) {
		super(context);
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View v = inflate.inflate(R.layout.list_element_include_download_progress, this);
		this.listViewExItemClickListener = listViewExItemListener;
		initUI(v);
	}
	
	/**
	 * Inflates nothing, so view fields stay null unless initUI is called.
	 */
	public ListViewItemForDownload(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Unlike the two-argument constructor, initUI here looks up views under child 2131361855 of
	 * the inflated layout, not the layout root, unless isSerachRequest is set.
	 */
	public ListViewItemForDownload(Context context, ListViewExItemListener listViewExItemListener, boolean isSerachRequest) {
		super(context);
		LayoutInflater inflate = null;
		View v = null;
		if (!isSerachRequest) {
			inflate = LayoutInflater.from(getContext());
			v = inflate.inflate(R.layout.list_element_include_download_progress, this).findViewById(2131361855);
		} else {
			inflate = LayoutInflater.from(getContext());
			v = inflate.inflate(R.layout.list_element_include_download_progress, this);
		}
		this.listViewExItemClickListener = listViewExItemListener;
		initUI(v);
	}
	
	/**
	 * v must contain all of these ids; the found views are used by both updateUI methods without
	 * null checks.
	 */
	public void initUI(View v) {
		itemBg = (TextView) v.findViewById(R.id.item_bg);
		itemBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listViewExItemClickListener != null && dataHolder.appInfo != null) {
					listViewExItemClickListener.onItemClick(dataHolder, 13);
				}
			}
		});
		
		appIcon = (ThumbnailImageView) v.findViewById(R.id.app_icon);
		appName = (TextView) v.findViewById(R.id.app_name);
		recommendView = (TextView) v.findViewById(R.id.help_view);
		appSize = (TextView) v.findViewById(R.id.app_size);
		appProgressBar = (ProgressBar) v.findViewById(R.id.progress_horizontal);
		appProgressBarFailed = (ProgressBar) v.findViewById(R.id.progress_horizontal_failed_bg);
		appSaveSize = (TextView) v.findViewById(R.id.download_progress_size);
		appDownloadSpeed = (TextView) v.findViewById(R.id.download_progress_speed);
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
	 * Shared by the full bind and cache callbacks. It clears the changed flag before redrawing, so
	 * a change flagged during the redraw is picked up by the next callback.
	 */
	private void updateUI() {
		dataHolder.isDataChanged = false;
		CommonUtil.log("-------------------", "isDataChanged is set to false");
		// task states 4 and 7 are shown with the failed progress bar
		if (dataHolder != null && dataHolder.taskInfo != null && 
				(dataHolder.taskInfo.mTaskState == 4 
				|| dataHolder.taskInfo.mTaskState == 7) ) {
			// Runs only on the switch into failure. It shows the failed bar and hides the normal
			// one with INVISIBLE, which keeps its layout space, and turns the speed text
			// error-red.
			if (!isProgressBarShowingFailed) {
				isProgressBarShowingFailed = true;
				appProgressBarFailed.setVisibility(View.VISIBLE);
				appProgressBar.setVisibility(View.INVISIBLE);
				appDownloadSpeed.setTextColor(getResources().getColor(R.color.common_error_red_color));
				appSaveSize.setTextColor(getResources().getColor(2131099665));
			}
		} else {
			// Switch back from failure restores the normal bar and the normal text colours.
			if (isProgressBarShowingFailed) {
				isProgressBarShowingFailed = false;
				appProgressBarFailed.setVisibility(View.INVISIBLE);
				appProgressBar.setVisibility(View.VISIBLE);
				appDownloadSpeed.setTextColor(getResources().getColor(2131099665));
				appSaveSize.setTextColor(getResources().getColor(R.color.common_about_text_color));
			}
		}
		// Speed and progress are written on every call, whatever the state. Both bars get the same
		// value, e.g. progress 40 on each, so the hidden bar is already current when the state
		// flips.
		appDownloadSpeed.setText(dataHolder.downloadSpeed);
		appProgressBar.setProgress(dataHolder.downloadProgress);
		appProgressBarFailed.setProgress(dataHolder.downloadProgress);
	}
	
	@Override
	public void onDataCacheChanged() {
		CommonUtil.log("-------------------", "onDataCacheChanged:: dataHolder:" + dataHolder + " isDataChanged= " + (dataHolder != null && dataHolder.isDataChanged));
		if (dataHolder != null && dataHolder.isDataChanged) {
			updateUI();
		}
	}
	
	/**
	 * Binds the static parts, then finishes with updateUI(), which clears the changed flag and
	 * applies the state-dependent styling. itemBg is tagged with the current position field.
	 */
	public void updateUI(ViewDataHolder dataHolder) {
		this.dataHolder = dataHolder;
		itemBg.setTag(Integer.valueOf(position));
		appIcon.getThumbnailWithSize(dataHolder.appIcon, R.drawable.ic_application_default);
		appName.setText(dataHolder.appName);
		appDownloadSpeed.setText("");
		appSize.setText(dataHolder.appSize);
		
		// Secondary progress shows the saved amount only for save-type downloads that have a
		// saveSize. Otherwise the text and both secondary progresses are reset to empty and 0, so
		// a reused row shows no stale value.
		if (dataHolder.isDownloadTypeSave && dataHolder.saveSize != null) {
			appSaveSize.setText(dataHolder.saveSize);
			appProgressBar.setSecondaryProgress(dataHolder.saveProgress);
			appProgressBarFailed.setSecondaryProgress(dataHolder.saveProgress);
		} else {
			appSaveSize.setText("");
			appProgressBar.setSecondaryProgress(0);
			appProgressBarFailed.setSecondaryProgress(0);
		}
		
		appOpt.setText(dataHolder.appOptText);
		appOpt.setCompoundDrawablesWithIntrinsicBounds(0, dataHolder.appOptDrawableId, 0, 0);
		 
		// A non-zero recommendType shows the ribbon, hot for type 2 and new otherwise, and pads
		// the name by 30dp; type 0 hides it and removes the padding.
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
			appName.setPadding(0, 0, 0, 0);
			recommendView.setVisibility(View.GONE);
		}
		// Runs last so the failed or normal styling, speed and progress reflect the holder just
		// bound.
		updateUI();
	}
}
