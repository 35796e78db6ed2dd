/*
 * Builds a task list item whose layout and bound widgets depend on taskState. States 7 and 6 both
 * inflate xl_download_list_item into this view. State 7 binds the icon, the two operation texts,
 * the title, the original size, the speed and two progress bars, while state 6 binds the icon, the
 * operation texts, the title, the size and the state text. Any other state, and the XML
 * constructor, inflate nothing and leave every widget field null.
 */
package com.cyvolio.appmarket.app.xunlei;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;

/**
 * 任务列表项
 */
public class XLTaskItemView extends RelativeLayout {

	private ThumbnailImageView mItemIconImage;
	private TextView mItemTitleText;
	private TextView mItemSizeText;
	private TextView mItemStateText;
	private TextView mItemDownloadOrigSizeText;
	private TextView mItemDownloadSpeedText;
	private ProgressBar mItemDownloadProgressBar;
	private ProgressBar mItemDownloadProgressBarFail;
	private TextView mItemRightOperationText;
	private TextView mItemLeftOperationText;

	public XLTaskItemView(Context context, int taskState) {
		super(context);
		initUI(taskState);
	}

	public XLTaskItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fields not bound for the chosen state stay null, so callers must only use the widgets that
	 * belong to that state.
	 */
	private void initUI(int taskState) {
		switch (taskState) {
		case 7:
			View viewDownload = inflate(getContext(), R.layout.xl_download_list_item, this);
			mItemIconImage = (ThumbnailImageView) viewDownload.findViewById(R.id.xl_item_icon);
			mItemRightOperationText = (TextView) viewDownload.findViewById(R.id.xl_item_right_operation);
			mItemLeftOperationText = (TextView) viewDownload.findViewById(R.id.xl_item_left_text);
			mItemTitleText = (TextView) viewDownload.findViewById(R.id.xl_item_title);
			mItemDownloadOrigSizeText = (TextView) viewDownload.findViewById(R.id.xl_item_download_orig_size);
			mItemDownloadSpeedText = (TextView) viewDownload.findViewById(R.id.xl_item_download_speed);
			mItemDownloadProgressBar = (ProgressBar) viewDownload.findViewById(R.id.xl_item_download_progress_bar);
			mItemDownloadProgressBarFail = (ProgressBar) viewDownload.findViewById(R.id.xl_item_download_progress_bar_fail);
			break;
		case 6:
			View viewCompleted = inflate(getContext(), R.layout.xl_download_list_item, this);
			mItemIconImage = (ThumbnailImageView) viewCompleted.findViewById(R.id.xl_item_icon);
			mItemRightOperationText = (TextView) viewCompleted.findViewById(R.id.xl_item_right_operation);
			mItemLeftOperationText = (TextView) viewCompleted.findViewById(R.id.xl_item_left_text);
			mItemTitleText = (TextView) viewCompleted.findViewById(R.id.xl_item_title);
			mItemSizeText = (TextView) viewCompleted.findViewById(R.id.xl_item_size);
			mItemStateText = (TextView) viewCompleted.findViewById(R.id.xl_item_state);
			break;
		}
	}

	public void updateUI() {

	}
}
