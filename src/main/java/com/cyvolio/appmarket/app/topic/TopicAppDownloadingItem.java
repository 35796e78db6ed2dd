/*
 * Shows the download task of one topic app as an item view: icon, title, tag, size, two progress
 * bars, a speed or status line, an operate view that deletes or pauses the task, and an icon area
 * that opens the app's detail page. The constructor and setAppInfo query the download service for
 * the task keyed by the app's file url, keep it in mTask, and paint the static and dynamic parts.
 * While the view is attached to a window, mTaskHandler receives progress and state messages.
 * mTaskListener keeps only those whose task id matches mTask and passes them to
 * updateDownloadProgress or updateSpeedView. Both bars always get the same values, and
 * updateSpeedView picks which one is visible.
 */
package com.cyvolio.appmarket.app.topic;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * display app task that is downloading, installing, downloading failed
 */
public class TopicAppDownloadingItem extends RelativeLayout {

	private ThumbnailImageView	mAppIconView;
	private TextView			mTitleView;
	private TextView			mTagView;
	/**
	 * Visible only for zip or patch tasks, where it shows the size saved against the full package.
	 */
	private TextView			mSaveSizeView;			// saved size
	private TextView			mSizeView;				// app size
	private TextView			mSpeedView;
	private ProgressBar			mProgressBar;
	/**
	 * Gets the same progress values as mProgressBar. updateSpeedView shows it instead of
	 * mProgressBar for task states 4 and 7.
	 */
	private ProgressBar			mProgressFailBar;
	private TextView			mOperateView;
	private TextView			mLeftBg;				// for go to detail

	/**
	 * Snapshot taken by the last redrawView. It stays null when the service has no task for the
	 * file url, and while it is null mTaskListener ignores every message.
	 */
	TaskInfo					mTask;
	private AppInfo				mAppInfo;

	/**
	 * setupView must run before redrawView, which writes into the inflated child views. The
	 * observers are added in onAttachedToWindow, so after redrawView has queried mTask.
	 */
	public TopicAppDownloadingItem(Context context, AppInfo appInfo) {
		super(context);
		setupView();
		mAppInfo = appInfo;
		redrawView();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		DownloadServiceHelper.getInstance(getContext()).addTaskProgressObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).addTaskStateChangedObserver(mTaskHandler);
	}

	@Override
	protected void onDetachedFromWindow() {
		DownloadServiceHelper.getInstance(getContext()).removeTaskProgressObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskStateChangedObserver(mTaskHandler);
		super.onDetachedFromWindow();
	}

	final void gotoAppDetail() {
		AppDetailActivity.startActvity(getContext(), mAppInfo.detailUrl);
	}

	/**
	 * Queries the task again instead of using mTask, so it acts on the current state. With no
	 * task, or a state outside 0, 1, 2, 4 and 7, a tap does nothing.
	 */
	final void handleOperate() {
		TaskInfo task = DownloadServiceHelper.getInstance(getContext()).queryTaskState(
				mAppInfo.fileUrl);

		if (task == null) {

		} else if (task.mTaskState == 4 || task.mTaskState == 7) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(task.mTaskId);
			DownloadServiceHelper.getInstance(getContext()).deleteTasks(ids, true, null);

		} else if (task.mTaskState == 1 || task.mTaskState == 0) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(task.mTaskId);
			DownloadServiceHelper.getInstance(getContext()).pauseTasks(ids, null);

		} else if (task.mTaskState == 2) {
			DownloadServiceHelper.getInstance(getContext()).pauseNetworkWaitingTask(task.mTaskId,
					null);
		}

	}

	/**
	 * update view, view will then update dynamic info
	 */
	private void redrawView() {
		// The query is keyed by fileUrl, but updateDynamicInfo compares the returned task's own
		// url against the file, zip and patch urls.
		mTask = DownloadServiceHelper.getInstance(getContext()).queryTaskState(mAppInfo.fileUrl);

		mAppIconView.getThumbnailWithSize(mAppInfo.iconUrl, R.drawable.ico_appset);
		mTitleView.setText(mAppInfo.title);

		// tagOperate wins over tagSelf. Either tag reserves 30dp of right padding on the title
		// while it is shown.
		if (mAppInfo.tagOperate != null && mAppInfo.tagOperate.length() > 0) {
			mTitleView.setPadding(0, 0, CommonUtil.dipToPx(getContext(), 30), 0);
			mTagView.setVisibility(VISIBLE);
			mTagView.setText(mAppInfo.tagOperate);
			mTagView.setBackgroundResource(R.drawable.bg_my_app_tag);
		} else if (mAppInfo.tagSelf != null && mAppInfo.tagSelf.length() > 0) {
			mTitleView.setPadding(0, 0, CommonUtil.dipToPx(getContext(), 30), 0);
			mTagView.setVisibility(VISIBLE);
			mTagView.setText(mAppInfo.tagSelf);
			mTagView.setBackgroundResource(R.drawable.bg_my_app_red_tag);
		} else {
			// INVISIBLE keeps the tag's layout space. The padding reset matters because setAppInfo
			// can repaint this view for an app without tags.
			mTagView.setVisibility(INVISIBLE);
			mTitleView.setPadding(0, 0, 0, 0);
		}

		// The label is the same for every task state. handleOperate decides what a tap does.
		mOperateView.setText(getResources().getString(R.string.txt_cancel));
		mOperateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.text_ico_cancel, 0, 0);

		updateDynamicInfo();
	}

	private MessageCallback		mTaskListener	= new MessageCallback() {

													@Override
													public void handleMessage(Message msg) {
														// mTask is fixed at redraw time, so messages are
														// matched by task id against that snapshot and not
														// by url.
														if (mTask != null) {
															// single task state changed
															if (msg.what == 511) {
																boolean needUpdate = false;
																TaskInfo task = (TaskInfo) msg.obj;
																if (task.mTaskId == mTask.mTaskId) {
																	// Any state not listed leaves the views as they are.
																	switch (task.mTaskState) {
																		case 0:
																		case 1:
																		case 2:
																		case 3:
																		case 4:
																		case 7:
																		case 8:
																			needUpdate = true;
																			break;
																	}

																	if (needUpdate) {
																		updateSpeedView(task);
																	}
																}

															// progress of a list of tasks
															} else if (msg.what == 10001) {
																// Only the first entry with mTask's id is applied.
																List<TaskInfo> procList = (List<TaskInfo>) msg.obj;
																for (TaskInfo taskInfo : procList) {
																	if (mTask.mTaskId == taskInfo.mTaskId) {
																		updateDownloadProgress(taskInfo);
																		break;
																	}
																}
															}
														}
													}
												};

	/**
	 * Field initializers run in textual order before the constructor body. This one must follow
	 * mTaskListener, or it would wrap null.
	 */
	private WeakMessageHandler	mTaskHandler	= new WeakMessageHandler(mTaskListener);

	private void setupView() {
		LayoutInflater.from(getContext()).inflate(R.layout.topic_app_downloading_item, this);

		// UI components
		mAppIconView = (ThumbnailImageView) findViewById(R.id.topic_thumbnail_icon);
		mTitleView = (TextView) findViewById(R.id.topic_app_title);
		mTagView = (TextView) findViewById(R.id.topic_app_tag);
		mSaveSizeView = (TextView) findViewById(R.id.topic_downloading_save_size);
		mSizeView = (TextView) findViewById(R.id.topic_downloading_size);
		mSpeedView = (TextView) findViewById(R.id.topic_downloading_speed);
		mProgressBar = (ProgressBar) findViewById(R.id.topic_downloading_progress);
		mProgressFailBar = (ProgressBar) findViewById(R.id.topic_downloading_progress_fail);
		mOperateView = (TextView) findViewById(R.id.topic_app_operate);
		mOperateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleOperate();
			}
		});

		mLeftBg = (TextView) findViewById(R.id.topic_app_icon_part);
		mLeftBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoAppDetail();
			}
		});
	}

	final void updateDownloadProgress(TaskInfo taskInfo) {
		// Checks the file url first, then the zip url, then the patch url, and otherwise asks the
		// service for the percentage.
		if (taskInfo.mUrl.equals(mAppInfo.fileUrl) == true) {
			// Percent of the full app size: 3,000,000 of 12,000,000 bytes downloaded gives 25.
			mProgressBar.setProgress((int) (taskInfo.mDownloadedSize * 100.0 / mAppInfo.size));
			mProgressFailBar.setProgress((int) (taskInfo.mDownloadedSize * 100.0 / mAppInfo.size));

		} else if (mAppInfo.zipInfo != null && taskInfo.mUrl.equals(mAppInfo.zipInfo.url) == true) {
			// The saved part counts as done. With size 10 MB, zip 6 MB and 3 MB downloaded,
			// savedSize is 4 MB and progress is (3+4)*100/10 = 70.
			long savedSize = mAppInfo.size - mAppInfo.zipInfo.size;
			mProgressBar.setProgress((int) ((taskInfo.mDownloadedSize + savedSize) * 100.0 / mAppInfo.size));
			mProgressFailBar.setProgress((int) ((savedSize + taskInfo.mDownloadedSize) * 100.0 / mAppInfo.size));

		} else if (mAppInfo.patchInfo != null
				&& taskInfo.mUrl.equals(mAppInfo.patchInfo.url) == true) {
			long savedSize = mAppInfo.size - mAppInfo.patchInfo.size;
			mProgressBar.setProgress((int) ((taskInfo.mDownloadedSize + savedSize) * 100.0 / mAppInfo.size));
			mProgressFailBar.setProgress((int) ((savedSize + taskInfo.mDownloadedSize) * 100.0 / mAppInfo.size));
		} else {
			int progress = DownloadServiceHelper.getInstance(getContext()).getTaskProgress(
					taskInfo);
			mProgressBar.setProgress(progress);
			mProgressFailBar.setProgress(progress);
		}

		// A speed of 0 shows "启动中" (starting). Otherwise the formatted speed per second is shown.
		if (taskInfo.mDownloadSpeed == 0) {
			mSpeedView.setText("启动中");

		} else {
			mSpeedView.setText(CommonUtil.formatFileSize(taskInfo.mDownloadSpeed) + "/s");
		}
	}

	private void updateDynamicInfo() {
		if (mTask != null) {
			if (mTask.mUrl.equals(mAppInfo.fileUrl) == true) {
				mSaveSizeView.setVisibility(View.GONE);
				mSizeView.setText(CommonUtil.formatFileSize(mAppInfo.size));
				// Secondary progress is reset because an earlier paint for a zip or patch task may
				// have set it.
				mProgressBar.setSecondaryProgress(0);
				mProgressBar.setProgress((int) (mTask.mDownloadedSize * 100.0 / mAppInfo.size));
				mProgressFailBar.setSecondaryProgress(0);
				mProgressFailBar.setProgress((int) (mTask.mDownloadedSize * 100.0 / mAppInfo.size));
			} else if (mAppInfo.zipInfo != null && mTask.mUrl.equals(mAppInfo.zipInfo.url) == true) {
				long savedSize = mAppInfo.size - mAppInfo.zipInfo.size;
				String saveText = CommonUtil.formatFileSize(savedSize);
				mSaveSizeView.setVisibility(View.VISIBLE);
				mSaveSizeView.setText(saveText);
				mSizeView.setText("/" + CommonUtil.formatFileSize(mAppInfo.size));
				// The secondary bar marks the saved share: 4 MB saved of 10 MB gives 40, under a
				// primary of 70.
				mProgressBar.setSecondaryProgress((int) (savedSize * 100.0 / mAppInfo.size));
				mProgressBar
						.setProgress((int) ((mTask.mDownloadedSize + savedSize) * 100.0 / mAppInfo.size));
				mProgressFailBar.setSecondaryProgress((int) (savedSize * 100.0 / mAppInfo.size));
				mProgressFailBar
						.setProgress((int) ((savedSize + mTask.mDownloadedSize) * 100.0 / mAppInfo.size));

			} else if (mAppInfo.patchInfo != null
					&& mTask.mUrl.equals(mAppInfo.patchInfo.url) == true) {
				long savedSize = mAppInfo.size - mAppInfo.patchInfo.size;
				String saveText = CommonUtil.formatFileSize(savedSize);
				mSaveSizeView.setVisibility(View.VISIBLE);
				mSaveSizeView.setText(saveText);
				mSizeView.setText("/" + CommonUtil.formatFileSize(mAppInfo.size));
				mProgressBar.setSecondaryProgress((int) (savedSize * 100.0 / mAppInfo.size));
				mProgressBar
						.setProgress((int) ((mTask.mDownloadedSize + savedSize) * 100.0 / mAppInfo.size));
				mProgressFailBar.setSecondaryProgress((int) (savedSize * 100.0 / mAppInfo.size));
				mProgressFailBar
						.setProgress((int) ((savedSize + mTask.mDownloadedSize) * 100.0 / mAppInfo.size));
			}

			// updateDownloadProgress sets the progress again and writes a speed text.
			// updateSpeedView then overwrites that text by state and picks the visible bar, so it
			// must run last.
			updateDownloadProgress(mTask);
			updateSpeedView(mTask);
		}
	}

	final void updateSpeedView(TaskInfo task) {
		// States 4 and 7 show the fail bar, with "下载失败" (download failed) or "校验失败" (verification
		// failed).
		if (task.mTaskState == 4) {
			mProgressBar.setVisibility(View.INVISIBLE);
			mProgressFailBar.setVisibility(View.VISIBLE);
			mSpeedView.setText("下载失败");

		} else if (task.mTaskState == 7) {
			mProgressBar.setVisibility(View.INVISIBLE);
			mProgressFailBar.setVisibility(View.VISIBLE);
			mSpeedView.setText("校验失败");

		} else if (task.mTaskState == 2) {
			
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressFailBar.setVisibility(View.INVISIBLE);

			// Paused types 10 and 9 show waiting-for-network or waiting-for-WiFi texts. Any other
			// paused type keeps the previous text.
			if (task.mPausedType == 10) {
				mSpeedView.setText("等待网络中");

			} else if (task.mPausedType == 9) {
				mSpeedView.setText("等待WiFi中");
			}

		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressFailBar.setVisibility(View.INVISIBLE);

			// States 3 and 8 show "校验中" (verifying), and 0 shows "等待中" (waiting). Every other
			// state shows the speed, or "starting" at speed 0.
			if (task.mTaskState == 3
					|| task.mTaskState == 8) {
				mSpeedView.setText("校验中");
			} else if (task.mTaskState == 0) {
				mSpeedView.setText("等待中");
			} else {
				if (task.mDownloadSpeed == 0) {
					mSpeedView.setText("启动中");
				} else {
					mSpeedView.setText(CommonUtil.formatFileSize(task.mDownloadSpeed) + "/s");
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// This runs only if and when the collector finalizes this view. The observers are
		// normally removed already when the view is detached from its window.
		DownloadServiceHelper.getInstance(getContext()).removeTaskProgressObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskStateChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskListSizeChangedObserver(
				mTaskHandler);
	}

	/**
	 * 设置AppInfo概要信息并重绘
	 * 
	 * @param info
	 *            AppInfo概要信息
	 */
	public void setAppInfo(AppInfo info) {
		// The observers stay registered. redrawView replaces mTask, so later messages are matched
		// against the new app's task.
		mAppInfo = info;
		redrawView();
	}
}
