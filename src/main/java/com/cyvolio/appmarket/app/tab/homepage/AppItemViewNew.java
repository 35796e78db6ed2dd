/*
 * Shows one app entry in the market's lists and turns taps on it into detail-page launches or
 * download, resume, pause, delete, install and launch requests. A layout code chosen at
 * construction decides which child views exist, and updateUI then fills whichever of them that
 * layout has from an AppInfo and an InfoStateData, keeping both for later clicks and download
 * events. While bound and attached, the view listens to the download service through one handler,
 * whose callback refreshes speed text, progress bars and button icon for the task matching this
 * item's file or zip URL. The right button's action is chosen by comparing the state label with
 * string resources.
 */
package com.cyvolio.appmarket.app.tab.homepage;

import android.content.Context;
import android.graphics.Paint;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForInstalledActivity;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForSoftAndGameActivity;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.service.DownloadServiceHelper.OnServicePreparedListener;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.DialogClickCallback;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.helper.SignatureManager;

import java.util.ArrayList;
import java.util.List;

public class AppItemViewNew extends RelativeLayout {

	public static final String TAG = "AppItemViewNew";

	/**
	 * Child views are looked up once in initUI, and any that the chosen layout lacks stay null.
	 * Only layout codes 4 and 5 set the speed text and the two progress bars, and only codes 2, 3
	 * and 5 set the head views.
	 */
	private ThumbnailImageView mItemIconImage;
	TextView mItemRightOperationText;
	private TextView mItemLeftOperationText;
	private TextView mItemTitleText;
	private TextView mItemSizeText;
	private TextView mItemRecommendText;
	ProgressBar mItemDownloadProgressBar;
	ProgressBar mItemDownloadProgressBarFail;
	TextView mItemDownloadSpeedText;
	private TextView mItemDownloadTimeText;
	private TextView mItemDownloadSizeText;
	private TextView mItemDownloadOrigSizeText;
	private TextView mItemDownloadSaveSizeText;
	private TextView mItemDescriptionText;
	private RatingBar mItemRecord;
	private TextView mItemoriginalSizeText;
	private TextView mItemNewVersionText;
	private TextView mItemOldVersionText;
	private TextView mItemSaveSizeText;
	private View mItemHeadRL;
	private TextView mItemHeadText;

	/**
	 * Last state passed to updateUI. Its mState label selects what the right button does, and the
	 * right-click handler returns early while it is null.
	 */
	InfoStateData mState;
	/**
	 * App currently bound. The download callbacks compare its fileUrl and zip URL with each task,
	 * and the click handlers read it for stats, the detail URL and new downloads.
	 */
	AppInfo mInfo;

	/**
	 * Becomes true only after the service reports it is prepared and the three observers are
	 * registered. removeObserver clears it, so attach and detach register and unregister in pairs.
	 */
	boolean hasAddObserver;

	/**
	 * Inflates nothing and never calls initUI, so every view field stays null with this
	 * constructor.
	 */
	public AppItemViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the children for the given layout code at once, which every later method relies on.
	 */
	public AppItemViewNew(Context context, int layout) {
		super(context);
		initUI(layout);
	}

	/**
	 * Registration is deferred: the listener is handed to addServiceStartFinishObserver, and only
	 * when it runs are the task-state, progress and list-size observers added with mHandler.
	 */
	private void addObserver() {
		if (false == hasAddObserver) {
			OnServicePreparedListener serviceListener = new OnServicePreparedListener() {
				@Override
				public void onServicePrepared(DownloadService service) {
					DownloadServiceHelper.getInstance(getContext())
							.addTaskStateChangedObserver(mHandler);
					DownloadServiceHelper.getInstance(getContext())
							.addTaskProgressObserver(mHandler);
					DownloadServiceHelper.getInstance(getContext())
							.addTaskListSizeChangedObserver(mHandler);
					hasAddObserver = true;
				}
			};
			DownloadServiceHelper.getInstance(getContext())
					.addServiceStartFinishObserver(serviceListener);
		}
	}

	/**
	 * This is called when the view leaves its window, and again from finalize.
	 */
	private void removeObserver() {
		if (hasAddObserver) {
			DownloadServiceHelper.getInstance(getContext())
					.removeTaskStateChangedObserver(mHandler);
			DownloadServiceHelper.getInstance(getContext())
					.removeTaskProgressObserver(mHandler);
			DownloadServiceHelper.getInstance(getContext())
					.removeTaskListSizeChangedObserver(mHandler);
			hasAddObserver = false;
		}
	}

	/**
	 * Receives task events through mHandler. msg.what picks between a batch of progress updates
	 * (10001) and a single state change (511); every other code is ignored.
	 */
	private MessageCallback mListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// task progress update
			case 10001: {
				// While the home list scrolls, the whole batch is dropped; nothing is stored to
				// replay later.
				if (true == HomePageListView.isScrolling)
					break;

				// msg.obj is a list of tasks. Tasks without an AppDownloadRecord are skipped, and
				// the loop stops at the first task whose own URL or whose record's app URL equals
				// this item's fileUrl, or whose URL equals its zip URL.
				List<TaskInfo> tasks = (List<TaskInfo>) msg.obj;
				for (TaskInfo taskInfo : tasks) {
					AppDownloadRecord record = AppDownloadManager.getInstance()
							.getAppRecord(taskInfo.mTaskId);
					if (record == null) {
						continue;
					}
					// Uses the same helper call as updateUI, so both paths draw progress the same
					// way.
					int progress = DownloadServiceHelper.getInstance(
							getContext()).getTaskProgress(taskInfo);
					if (taskInfo.mUrl.equals(mInfo.fileUrl)
							|| record.appInfo.fileUrl.equals(mInfo.fileUrl)) {

						// Only download layouts have the bars; on other layouts a match still ends
						// the loop but draws nothing. Both bars get the same value, so whichever
						// one is visible shows it.
						if (null != mItemDownloadProgressBar) {

							// A zero speed shows the zero-speed string instead of a rate;
							// otherwise formatSpeed's text is followed by the item_per_speed
							// string.
							if (taskInfo.mDownloadSpeed != 0) {
								String speedStr = new StringBuilder(
										CommonUtil.formatSpeed(
												taskInfo.mDownloadSpeed, 0))
										.append(CommonUtil
												.getString(R.string.item_per_speed))
										.toString();
								mItemDownloadSpeedText.setText(speedStr);
							} else {
								mItemDownloadSpeedText.setText(getResources()
										.getString(R.string.item_zero_speed));
							}
							mItemDownloadSpeedText.setTextColor(getResources()
									.getColor(R.color.speedTxtColor));
							mItemDownloadProgressBar.setProgress(progress);
							mItemDownloadProgressBarFail.setProgress(progress);
						}
						return;
					} else if (mInfo.zipInfo != null
							&& taskInfo.mUrl.equals(mInfo.zipInfo.url)) {
						if (null != mItemDownloadProgressBar) {

							if (taskInfo.mDownloadSpeed != 0) {
								String speedStr = new StringBuilder(
										CommonUtil.formatSpeed(
												taskInfo.mDownloadSpeed, 0))
										.append(CommonUtil
												.getString(R.string.item_per_speed))
										.toString();
								mItemDownloadSpeedText.setText(speedStr);
							} else {
								mItemDownloadSpeedText.setText(getResources()
										.getString(R.string.item_zero_speed));
							}
							mItemDownloadSpeedText.setTextColor(getResources()
									.getColor(R.color.speedTxtColor));
							mItemDownloadProgressBar.setProgress(progress);
							mItemDownloadProgressBarFail.setProgress(progress);
						}
						return;
					}
				}
			}
				break;
			// task state change
			case 511: {
				TaskInfo taskInfo = (TaskInfo) msg.obj;
				// A null payload, or a task whose record's app URL differs from this item's
				// fileUrl, is dropped, so each row reacts only to its own task.
				if (null == taskInfo)
					break;
				AppDownloadRecord record = AppDownloadManager.getInstance()
						.getAppRecord(taskInfo.mTaskId);
				if (record == null
						|| !record.appInfo.fileUrl.equals(mInfo.fileUrl)) {
					break;
				}

				// On layouts without these views, the event is a no-op.
				if (null == mItemDownloadSpeedText
						|| null == mItemDownloadProgressBar) {
					break;
				}

				// States 3 and 8 show the installing text and icon with the normal bar at 100.
				// State 4 shows the failure text with the fail bar, and 7 the invalid-URL text
				// with the fail bar filled to 100. State 2 changes the text only for paused type
				// 9, and other states leave the row as it was.
				switch (taskInfo.mTaskState) {
				case 2: {
					if (taskInfo.mPausedType == 9) {
						mItemDownloadSpeedText.setTextColor(getResources()
								.getColor(R.color.speedTxtColor));
						mItemDownloadSpeedText.setText(getResources()
								.getString(R.string.is_download_complete));
					}
					break;
				}
				case 3:
				case 8: {
					mItemDownloadSpeedText.setTextColor(getResources()
							.getColor(R.color.speedTxtColor));
					mItemDownloadSpeedText.setText(getResources().getString(
							R.string.normal_installing));
					mItemRightOperationText.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.btn_state_icon_installing, 0, 0);
					mItemDownloadProgressBar.setVisibility(View.VISIBLE);
					mItemDownloadProgressBarFail.setVisibility(View.GONE);
					mItemDownloadProgressBar.setProgress(100);
					break;
				}
				case 4: {
					mItemDownloadSpeedText.setTextColor(getResources()
							.getColor(R.color.settingColor));
					mItemDownloadSpeedText.setText(getResources().getString(
							R.string.failure_is_download));
					mItemRightOperationText.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.btn_state_icon_retry, 0, 0);
					mItemDownloadProgressBar.setVisibility(View.GONE);
					mItemDownloadProgressBarFail.setVisibility(View.VISIBLE);
					break;
				}
				case 7: {
					mItemDownloadSpeedText.setTextColor(getResources()
							.getColor(R.color.settingColor));
					mItemDownloadSpeedText.setText(getResources().getString(
							R.string.invalid_url));
					mItemRightOperationText.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.btn_state_icon_retry, 0, 0);
					mItemDownloadProgressBar.setVisibility(View.GONE);
					mItemDownloadProgressBarFail.setVisibility(View.VISIBLE);
					mItemDownloadProgressBarFail.setProgress(100);
					break;
				}
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * This one instance is passed to every add and remove call and to createAppDownloadTaskByUrl.
	 * Removal relies on passing this same object, so it is never reassigned.
	 */
	WeakMessageHandler mHandler = new WeakMessageHandler(mListener);

	/**
	 * Re-registers when a view that already shows an app is attached again; a view with no app
	 * bound waits for updateUI to register.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mInfo != null) {
			addObserver();
		}
	}

	/**
	 * Pairs with the registration in onAttachedToWindow and updateUI; the flag makes a second call
	 * harmless.
	 */
	@Override
	protected void onDetachedFromWindow() {
		removeObserver();
		super.onDetachedFromWindow();
	}

	/**
	 * A second cleanup point; removeObserver does nothing when hasAddObserver is already false.
	 */
	@Override
	protected void finalize() throws Throwable {
		removeObserver();
		super.finalize();
	}

	/**
	 * Each code inflates one layout resource into this view and looks up only that layout's
	 * children. updateUI's switch on state.type later reads these fields, so the type passed there
	 * has to name views that this layout set.
	 */
	private void initUI(int layout) {
		switch (layout) {
		case 0:
			View appView = inflate(getContext(), R.layout.list_item, this);
			mItemIconImage = (ThumbnailImageView) appView
					.findViewById(R.id.item_icon_iv);
			mItemRightOperationText = (TextView) appView
					.findViewById(R.id.right_opreation_tv);
			mItemLeftOperationText = (TextView) appView
					.findViewById(R.id.left_opreation_tv);
			mItemTitleText = (TextView) appView.findViewById(R.id.item_title_tv);
			mItemSizeText = (TextView) appView.findViewById(R.id.item_size_tv);
			mItemRecord = (RatingBar) appView.findViewById(R.id.item_grade_rb);
			mItemDownloadTimeText = (TextView) appView
					.findViewById(R.id.download_time_tv);
			mItemDescriptionText = (TextView) appView
					.findViewById(R.id.item_description_tv);
			mItemRecommendText = (TextView) appView
					.findViewById(R.id.item_recommend_tv);
			break;
		case 1:
			View updateView = inflate(getContext(),
					R.layout.list_item_myapp_update, this);
			mItemIconImage = (ThumbnailImageView) updateView
					.findViewById(R.id.item_icon_iv);
			mItemRightOperationText = (TextView) updateView
					.findViewById(R.id.right_opreation_tv);
			mItemLeftOperationText = (TextView) updateView
					.findViewById(R.id.left_opreation_tv);
			mItemTitleText = (TextView) updateView.findViewById(R.id.item_title_tv);
			mItemOldVersionText = (TextView) updateView
					.findViewById(R.id.old_version_tv);
			mItemNewVersionText = (TextView) updateView
					.findViewById(R.id.new_version_tv);
			mItemoriginalSizeText = (TextView) updateView
					.findViewById(R.id.download_size_tv);
			mItemDownloadSizeText = (TextView) updateView
					.findViewById(R.id.left_size_tv);
			mItemSaveSizeText = (TextView) updateView
					.findViewById(R.id.save_size_tv);
			mItemRecommendText = (TextView) updateView
					.findViewById(R.id.item_recommend_tv);
			break;
		case 2:
			View appViewWithHead = inflate(getContext(),
					R.layout.list_item_with_head, this);

			mItemHeadRL = appViewWithHead.findViewById(R.id.head_rl);
			mItemHeadText = (TextView) appViewWithHead
					.findViewById(R.id.head_title_tv);
			mItemIconImage = (ThumbnailImageView) appViewWithHead
					.findViewById(R.id.item_icon_iv);
			mItemRightOperationText = (TextView) appViewWithHead
					.findViewById(R.id.right_opreation_tv);
			mItemLeftOperationText = (TextView) appViewWithHead
					.findViewById(R.id.left_opreation_tv);
			mItemTitleText = (TextView) appViewWithHead
					.findViewById(R.id.item_title_tv);
			mItemSizeText = (TextView) appViewWithHead
					.findViewById(R.id.item_size_tv);
			mItemRecord = (RatingBar) appViewWithHead
					.findViewById(R.id.item_grade_rb);
			mItemDownloadTimeText = (TextView) appViewWithHead
					.findViewById(R.id.download_time_tv);
			mItemDescriptionText = (TextView) appViewWithHead
					.findViewById(R.id.item_description_tv);
			mItemRecommendText = (TextView) appViewWithHead
					.findViewById(R.id.item_recommend_tv);
			break;
		case 3:
			View updateViewWithHead = inflate(getContext(),
					R.layout.list_item_myapp_update_with_head, this);

			mItemHeadRL = updateViewWithHead.findViewById(R.id.head_rl);
			mItemHeadText = (TextView) updateViewWithHead
					.findViewById(R.id.head_title_tv);
			mItemIconImage = (ThumbnailImageView) updateViewWithHead
					.findViewById(R.id.item_icon_iv);
			mItemRightOperationText = (TextView) updateViewWithHead
					.findViewById(R.id.right_opreation_tv);
			mItemLeftOperationText = (TextView) updateViewWithHead
					.findViewById(R.id.left_opreation_tv);
			mItemTitleText = (TextView) updateViewWithHead
					.findViewById(R.id.item_title_tv);
			mItemOldVersionText = (TextView) updateViewWithHead
					.findViewById(R.id.old_version_tv);
			mItemNewVersionText = (TextView) updateViewWithHead
					.findViewById(R.id.new_version_tv);
			mItemoriginalSizeText = (TextView) updateViewWithHead
					.findViewById(R.id.download_size_tv);
			mItemDownloadSizeText = (TextView) updateViewWithHead
					.findViewById(R.id.left_size_tv);
			mItemSaveSizeText = (TextView) updateViewWithHead
					.findViewById(R.id.save_size_tv);
			mItemRecommendText = (TextView) updateViewWithHead
					.findViewById(R.id.item_recommend_tv);

			break;
		case 4:
			View downloadView = inflate(getContext(), R.layout.list_item_download,
					this);

			mItemIconImage = (ThumbnailImageView) downloadView
					.findViewById(R.id.item_icon_iv);
			mItemRightOperationText = (TextView) downloadView
					.findViewById(R.id.right_opreation_tv);
			mItemLeftOperationText = (TextView) downloadView
					.findViewById(R.id.left_opreation_tv);
			mItemTitleText = (TextView) downloadView.findViewById(R.id.item_title_tv);
			mItemDownloadSaveSizeText = (TextView) downloadView
					.findViewById(R.id.download_current_size_tv);
			mItemDownloadOrigSizeText = (TextView) downloadView
					.findViewById(R.id.download_full_size_tv);
			mItemDownloadSpeedText = (TextView) downloadView
					.findViewById(R.id.download_speed_tv);
			mItemDownloadProgressBar = (ProgressBar) downloadView
					.findViewById(R.id.download_pb);
			mItemDownloadProgressBarFail = (ProgressBar) downloadView
					.findViewById(R.id.download_pb_fail);
			mItemRecommendText = (TextView) downloadView
					.findViewById(R.id.item_recommend_tv);
			break;
		case 5:
			View downloadViewWithHead = inflate(getContext(),
					R.layout.list_item_download_with_head, this);

			mItemHeadRL = downloadViewWithHead.findViewById(R.id.head_rl);
			mItemHeadText = (TextView) downloadViewWithHead
					.findViewById(R.id.head_title_tv);

			mItemIconImage = (ThumbnailImageView) downloadViewWithHead
					.findViewById(R.id.item_icon_iv);
			mItemRightOperationText = (TextView) downloadViewWithHead
					.findViewById(R.id.right_opreation_tv);
			mItemLeftOperationText = (TextView) downloadViewWithHead
					.findViewById(R.id.left_opreation_tv);
			mItemTitleText = (TextView) downloadViewWithHead
					.findViewById(R.id.item_title_tv);
			mItemDownloadSaveSizeText = (TextView) downloadViewWithHead
					.findViewById(R.id.download_current_size_tv);
			mItemDownloadOrigSizeText = (TextView) downloadViewWithHead
					.findViewById(R.id.download_full_size_tv);
			mItemDownloadSpeedText = (TextView) downloadViewWithHead
					.findViewById(R.id.download_speed_tv);
			mItemDownloadProgressBar = (ProgressBar) downloadViewWithHead
					.findViewById(R.id.download_pb);
			mItemDownloadProgressBarFail = (ProgressBar) downloadViewWithHead
					.findViewById(R.id.download_pb_fail);
			mItemRecommendText = (TextView) downloadViewWithHead
					.findViewById(R.id.item_recommend_tv);
			break;
		default:
			break;
		}
		// Reports a browse stat whose page code depends on the hosting activity's exact class: 100
		// for MainActivity, 130 for TopicForInstalledActivity, or that topic activity's current
		// page id. No report is sent otherwise; subclasses also land there, since equals is used
		// rather than instanceof. The detail page for mInfo.detailUrl opens in every case.
		mItemLeftOperationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext().getClass().equals(MainActivity.class)) {
					StatReporter.getInstance().reportBrowseApp(mInfo.title,
							mInfo.packageName, mInfo.version, mInfo.size,
							100, null);

				} else if (getContext().getClass().equals(
						TopicForInstalledActivity.class)) {
					StatReporter.getInstance().reportBrowseApp(mInfo.title,
							mInfo.packageName, mInfo.version, mInfo.size,
							130, null);
				} else if (getContext().getClass().equals(
						TopicForSoftAndGameActivity.class)) {
					TopicForSoftAndGameActivity activity = (TopicForSoftAndGameActivity) getContext();
					StatReporter.getInstance().reportBrowseApp(
							mInfo.title,
							mInfo.packageName,
							mInfo.version,
							mInfo.size,
							activity.getCurPageStatID(),
							null);
				}
				AppDetailActivity.startActvity(getContext(),
						mInfo.detailUrl);
			}
		});
		// A global gate in HomePageListView and a missing state both make the tap a no-op. The
		// update, download and install labels start or continue a download, the installed label
		// launches the app, and the stop label acts on the running task; anything else is only
		// logged.
		mItemRightOperationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!HomePageListView.canItemClick) {
					return;
				}

				if (null == mState) {
					return;
				}

				String nowState = mState.mState;

				if (nowState
						.equalsIgnoreCase(getResources().getString(
								R.string.btn_label_update))
						|| nowState.equalsIgnoreCase(getResources().getString(
								R.string.item_download))
						|| nowState.equalsIgnoreCase(getResources().getString(
								R.string.install))) {
					TaskInfo task = DownloadServiceHelper.getInstance(
							getContext()).queryTaskState(mInfo.fileUrl);
					// No task yet for the full-file URL: the minimum SDK is checked first.
					// Confirming the unsupported-SDK dialog and the supported path both continue
					// to the signature check.
					if (task == null) {
						if (!PackageHelper.isSdkVersionSupported(mInfo.minSdkVersion)) {
							// app's minsdk over current sdk version.
							CommonUtil.showSdkNotSupportedDialog(getContext(),
									new DialogClickCallback() {

										@Override
										public void onDownloadClick() {
											checkSignature();
										}

										@Override
										public void onCancelClick() {
										}
									});

						} else {
							checkSignature();
						}
					} else {
						// Existing task: state 2 with paused type 11 offers to resume, state 6
						// installs the downloaded file, and other states do nothing.
						switch (task.mTaskState) {
						case 2: {
							if (task.mPausedType == 11) {
								// The dialog shows the bytes still to fetch, using the zip size
								// when the task is the zip download. For example, a zip size of
								// 8,000,000 with 3,000,000 downloaded shows 5,000,000.
								long size = mInfo.size;
								if (task.mUrl.equalsIgnoreCase(mInfo.fileUrl)) {
									size = mInfo.size;
								} else {
									if (mInfo.zipInfo != null
											&& mInfo.zipInfo.url != null
											&& task.mUrl.equalsIgnoreCase(
													mInfo.zipInfo.url)) {
										size = mInfo.zipInfo.size;
									}
								}
								CommonUtil
										.showDownloadDialog(
												getContext(),
												size
														- task.mDownloadedSize,
												new DialogClickCallback() {

													@Override
													public void onDownloadClick() {
														// The state is read again on confirm, so a task that
														// left state 2 while the dialog was open is not
														// resumed.
														ArrayList<Integer> param = new ArrayList<Integer>();
														TaskInfo taskInfo = DownloadServiceHelper
																.getInstance(
																		getContext())
																.queryTaskState(
																		mInfo.fileUrl);
														if (taskInfo == null) {
															return;
														}
														switch (taskInfo.mTaskState) {
														case 2: {
															param
																	.add(Integer
																			.valueOf(taskInfo.mTaskId));
															DownloadServiceHelper
																	.getInstance(
																			getContext())
																	.resumeTasks(
																			param,
																			null);
															break;
														}
														default:
															break;
														}
													}

													@Override
													public void onCancelClick() {
													}
												});
							}
						}
							break;
						case 6: {
							// Installs from the task's own file path, which may be the zip
							// download rather than the full file.
							PackageHelper.installApp(getContext(),
									task.getFilePath(), mInfo);
							break;
						}
						default:
							break;
						}

					}
				} else if (nowState.equalsIgnoreCase(getResources().getString(
						R.string.btn_label_installed))) {
					PackageHelper
							.launchApp(getContext(), mInfo.packageName);
				} else if (nowState.equalsIgnoreCase(getResources().getString(
						R.string.item_operation_stop))) {

					// The task is looked up again by fileUrl. States 0 and 1 are paused, and state
					// 2 goes to pauseNetworkWaitingTask unless its paused type is 11. States 4 and
					// 7 are deleted with the flag true, and no task or any other state leaves
					// things untouched.
					TaskInfo taskInfo = DownloadServiceHelper.getInstance(
							getContext()).queryTaskState(mInfo.fileUrl);
					if (taskInfo == null) {
						return;
					}
					ArrayList<Integer> taskList = new ArrayList<Integer>();
					taskList.add(taskInfo.mTaskId);

					switch (taskInfo.mTaskState) {
					case 0:
					case 1: {
						DownloadServiceHelper.getInstance(getContext())
								.pauseTasks(taskList, null);
						break;
					}
					case 2: {
						if (taskInfo.mPausedType != 11)
						{
							DownloadServiceHelper.getInstance(getContext())
								.pauseNetworkWaitingTask(taskInfo.mTaskId, null);
						}
						break;
					}

					case 4:
					case 7: {
						DownloadServiceHelper.getInstance(getContext())
								.deleteTasks(taskList, true, null);
						break;
					}
					default:
						break;
					}

				} else {
					CommonUtil.log(TAG, "initUI:unknown state");
				}
			}
		});
	}

	/**
	 * Runs after the SDK check. If the app has a recorded signature digest that SignatureManager
	 * reports as changed for the package, a warning dialog comes first. Confirming it, or having
	 * no change or no digest, leads to doCreateNewAppDownload.
	 */
	final void checkSignature() {
		if (mInfo.signatureMD5 != null
				&& SignatureManager.getInstance().isSignatureChanged(
						mInfo.packageName, mInfo.signatureMD5)) {

			CommonUtil.showSignatureChangedDialog(getContext(), mInfo.title, mInfo.packageName,
					new DialogClickCallback() {
						@Override
						public void onDownloadClick() {
							doCreateNewAppDownload();
						}

						@Override
						public void onCancelClick() {
						}
					});
		} else {
			doCreateNewAppDownload();
		}
	}

	/**
	 * Uses the full fileUrl and mInfo.size when the network type is 1 and the label is not the
	 * update label, or when the zip is missing, has no URL, or is not smaller than the full file;
	 * otherwise the zip. For example, size 20,000,000 with a zip of 8,000,000 and the update label
	 * picks the zip on any network. With the download label on type 1 it picks the full file. It
	 * reads mState, so updateUI with a state must have run first.
	 */
	final void doCreateNewAppDownload() {
		String nowState = mState.mState;
		if ((NetworkUtil.getNetworkType(getContext()) == 1
				&& !nowState
						.equalsIgnoreCase(getResources().getString(
								R.string.btn_label_update))) || (mInfo.zipInfo == null
				|| mInfo.zipInfo.url == null || mInfo.zipInfo.size >= mInfo.size)) {

			CommonUtil.showDownloadDialog(getContext(), mInfo.size,
					new DialogClickCallback() {
						@Override
						public void onDownloadClick() {
							stat_download_click();
							DownloadServiceHelper.getInstance(getContext())
									.createAppDownloadTaskByUrl(mInfo.fileUrl,
											mInfo, mHandler);
						}

						@Override
						public void onCancelClick() {
						}
					});
		} else {
			CommonUtil.showDownloadDialog(getContext(), mInfo.zipInfo.size,
					new DialogClickCallback() {
						@Override
						public void onDownloadClick() {
							stat_download_click();
							DownloadServiceHelper.getInstance(getContext())
									.createAppDownloadTaskByUrl(mInfo.zipInfo.url,
											mInfo, mHandler);
						}

						@Override
						public void onCancelClick() {
						}
					});
		}
	}

	/**
	 * Uses the same activity-to-page-code mapping as the browse stat. It also sends 1 when a zip
	 * URL exists and 0 otherwise, plus the item's list position.
	 */
	final void stat_download_click() {
		boolean zipDown = mInfo.zipInfo != null && mInfo.zipInfo.url != null;
		if (getContext().getClass().equals(TopicForInstalledActivity.class)) {
			StatReporter.getInstance().reportDownloadApp(mInfo.title,
							mInfo.packageName, mInfo.version, mInfo.size,
							130, null,
							zipDown?1:0, mInfo.position);

		} else if (getContext().getClass().equals(
				TopicForSoftAndGameActivity.class)) {
			TopicForSoftAndGameActivity activity = (TopicForSoftAndGameActivity) getContext();
			StatReporter.getInstance().reportDownloadApp(mInfo.title,
							mInfo.packageName, mInfo.version, mInfo.size,
							activity.getCurPageStatID(), null, zipDown?1:0, mInfo.position);
		} else if (getContext().getClass().equals(MainActivity.class)) {
			StatReporter.getInstance().reportDownloadApp(mInfo.title,
							mInfo.packageName, mInfo.version, mInfo.size,
							100, null, zipDown?1:0, mInfo.position);
		}
	}

	/**
	 * Registers observers first. For the stop label it draws the current task's speed text, bars
	 * and sizes from a fresh queryTaskState; other labels only set the button icon. info and state
	 * are stored last, so the callbacks and click handlers see the new app only after this
	 * returns.
	 */
	public void updateUI(AppInfo info, InfoStateData state) {
		addObserver();
		mItemIconImage.getThumbnailInUI(info.iconUrl,
				R.drawable.app_default_logo);
		mItemTitleText.setText(info.title);

		updateRecommendFlagIcon(info);

		if (state.mState.equals(CommonUtil.getString(R.string.item_operation_stop))) {
			TaskInfo task = DownloadServiceHelper.getInstance(getContext())
					.queryTaskState(info.fileUrl);
			if (task != null) {
				// This branch uses the progress bars and size texts without null checks; those
				// views come only from layout codes 4 and 5.
				mItemDownloadProgressBar.setVisibility(View.VISIBLE);
				mItemDownloadProgressBarFail.setVisibility(View.GONE);

				mItemDownloadSaveSizeText.setTextColor(getResources().getColor(
						R.color.aboutTextColor));

				mItemRightOperationText.setCompoundDrawablesWithIntrinsicBounds(
						0, state.mStateDrawableResource, 0, 0);

				// Mirrors the handler's state-change rendering. It adds a waiting text for state
				// 0, the live speed for state 1, and the busy text for state 2 with paused type
				// 10.
				switch (task.mTaskState) {
				case 0: {
					mItemDownloadSpeedText.setText(CommonUtil
							.getString(R.string.item_waiting));
					mItemDownloadSpeedText.setTextColor(getResources()
							.getColor(R.color.speedTxtColor));
					break;
				}
				case 1: {
					if (task.mDownloadSpeed != 0) {
						String speedStr = new StringBuilder(
								CommonUtil.formatSpeed(task.mDownloadSpeed, 0))
								.append(CommonUtil.getString(R.string.item_per_speed))
								.toString();
						mItemDownloadSpeedText.setText(speedStr);
						mItemDownloadSpeedText.setTextColor(getResources()
								.getColor(R.color.speedTxtColor));
					} else {
						mItemDownloadSpeedText.setText(getResources()
								.getString(R.string.item_zero_speed));
						mItemDownloadSpeedText.setTextColor(getResources()
								.getColor(R.color.speedTxtColor));
					}
					break;
				}
				case 2: {
					if (task.mPausedType == 10) {
						mItemDownloadSpeedText.setText(CommonUtil
								.getString(R.string.busy_download));
						mItemDownloadSpeedText.setTextColor(getResources()
								.getColor(R.color.speedTxtColor));
					} else if (task.mPausedType == 9) {
						mItemDownloadSpeedText.setText(CommonUtil
								.getString(R.string.is_download_complete));
						mItemDownloadSpeedText.setTextColor(getResources()
								.getColor(R.color.speedTxtColor));
					}
					break;
				}
				case 4: {
					mItemDownloadSpeedText.setText(CommonUtil
							.getString(R.string.failure_is_download));
					mItemDownloadSpeedText.setTextColor(getResources()
							.getColor(R.color.settingColor));
					mItemDownloadProgressBar.setVisibility(View.GONE);
					mItemDownloadProgressBarFail.setVisibility(View.VISIBLE);
					mItemDownloadSaveSizeText.setTextColor(getResources()
							.getColor(R.color.speedTxtColor));
					break;
				}
				case 7: {
					mItemDownloadSpeedText.setText(CommonUtil
							.getString(R.string.invalid_url));
					mItemDownloadSpeedText.setTextColor(getResources()
							.getColor(R.color.settingColor));
					mItemDownloadProgressBar.setVisibility(View.GONE);
					mItemDownloadProgressBarFail.setVisibility(View.VISIBLE);
					mItemDownloadSaveSizeText.setTextColor(getResources()
							.getColor(R.color.speedTxtColor));
					break;
				}
				case 8: {
					mItemRightOperationText.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.btn_state_icon_installing, 0, 0);
					mItemDownloadSpeedText.setText(CommonUtil
							.getString(R.string.normal_installing));
					mItemDownloadSpeedText.setTextColor(getResources()
							.getColor(R.color.speedTxtColor));
					break;
				}
				default:
					break;
				}

				// For a full-file task it shows plain progress with no secondary bar, the full
				// size, and an empty saving text. For a zip task it shows the saving text, the
				// original size after the org_is string, and a secondary progress from
				// CommonUtil.getPercent(info.size, saveSize). For example, size 20,000,000 and zip
				// 8,000,000 give saveSize 12,000,000. A zip task with no zipInfo or a zero zip
				// size leaves these views unchanged.
				int progress = DownloadServiceHelper.getInstance(getContext())
						.getTaskProgress(task);
				if (task.mUrl.equals(info.fileUrl)) {
					mItemDownloadSaveSizeText.setText("");
					mItemDownloadOrigSizeText.setText(state.mSize);
					mItemDownloadProgressBar.setProgress(progress);
					mItemDownloadProgressBar.setSecondaryProgress(0);
					mItemDownloadProgressBarFail.setProgress(progress);
					mItemDownloadProgressBarFail.setSecondaryProgress(0);
				} else {
					if (info.zipInfo != null && info.zipInfo.size != 0) {
						mItemDownloadSaveSizeText.setText(state.saveSizeStr);
						mItemDownloadOrigSizeText.setText(new StringBuilder(
								CommonUtil.getString(R.string.org_is)).append(
								state.mSize).toString());
						int saveSize = (int) (info.size - info.zipInfo.size);
						int secondProgress = (int) CommonUtil.getPercent(info.size,
								saveSize);
						mItemDownloadProgressBar.setProgress(progress);
						mItemDownloadProgressBar
								.setSecondaryProgress(secondProgress);
						mItemDownloadProgressBarFail.setProgress(progress);
						mItemDownloadProgressBarFail
								.setSecondaryProgress(secondProgress);
					}
				}
			}
		} else {
			mItemRightOperationText.setCompoundDrawablesWithIntrinsicBounds(0,
					state.mStateDrawableResource, 0, 0);
		}

		mItemRightOperationText.setText(state.mState);
		// Uses the same numbering as initUI's layout codes. Type 4 needs nothing beyond the common
		// fields, and type 5 only adds the head title.
		switch (state.type) {
		case 0:
			updateSizeText(info, state);
			mItemRecord.setRating((float) info.grade);
			mItemDownloadTimeText.setText(state.mDownloadTime);
			mItemDescriptionText.setText(info.feature);
			break;
		case 1: {
			mItemOldVersionText.setText(state.oldVersionStr);
			mItemNewVersionText.setText(state.newVersionStr);
			mItemoriginalSizeText.setText(state.mSize);
			mItemDownloadSizeText.setText(state.downloaSizeStr);
			mItemSaveSizeText.setText(state.saveSizeStr);

			// Strikes through the original size only when there is a saving text. Clearing removes
			// just the strike bit, while setting replaces all paint flags with strike plus
			// anti-alias.
			if (state.saveSizeStr == null || state.saveSizeStr.equals("")) {
				mItemoriginalSizeText.getPaint().setFlags(
						mItemoriginalSizeText.getPaintFlags()
								& ~Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				mItemoriginalSizeText.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
			}
		}
			break;
		case 2:
			mItemHeadText.setText(info.type);
			updateSizeText(info, state);
			mItemRecord.setRating((float) info.grade);
			mItemDownloadTimeText.setText(state.mDownloadTime);
			mItemDescriptionText.setText(info.feature);
			break;
		case 3: {
			mItemHeadText.setText(info.type);
			mItemOldVersionText.setText(state.oldVersionStr);
			mItemNewVersionText.setText(state.newVersionStr);
			mItemoriginalSizeText.setText(state.mSize);
			mItemDownloadSizeText.setText(state.downloaSizeStr);
			mItemSaveSizeText.setText(state.saveSizeStr);

			if (state.saveSizeStr == null || state.saveSizeStr.equals("")) {
				mItemoriginalSizeText.getPaint().setFlags(
						mItemoriginalSizeText.getPaintFlags()
								& ~Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				mItemoriginalSizeText.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
			}

		}
			break;
		case 5: {
			mItemHeadText.setText(info.type);
		}
			break;
		default:
			break;
		}

		mInfo = info;
		mState = state;
	}

	/**
	 * The operator tag takes precedence over the self tag, each with its own background. Showing a
	 * tag adds 30 dp of right padding to the title, and hiding uses INVISIBLE and clears it. The
	 * padding changes only when the visibility actually flips.
	 */
	private void updateRecommendFlagIcon(AppInfo info) {
		if (null == mItemRecommendText)
			return;

		if (info.tagOperate != null && !info.tagOperate.equalsIgnoreCase("")) {
			if (mItemRecommendText.getVisibility() != View.VISIBLE) {
				mItemRecommendText.setVisibility(View.VISIBLE);
				mItemTitleText.setPadding(0, 0, CommonUtil.dip2px(
						getContext(), 30f), 0);
			}
			mItemRecommendText.setText(info.tagOperate);
			mItemRecommendText
					.setBackgroundResource(R.drawable.recommend_bg_two);
		} else if (info.tagSelf != null && !info.tagSelf.equals("")) {
			if (mItemRecommendText.getVisibility() != View.VISIBLE) {
				mItemRecommendText.setVisibility(View.VISIBLE);
				mItemTitleText.setPadding(0, 0, CommonUtil.dip2px(
						getContext(), 30f), 0);
			}
			mItemRecommendText.setText(info.tagSelf);
			mItemRecommendText.setBackgroundResource(R.drawable.recommend_bg_one);
		} else {
			if (mItemRecommendText.getVisibility() != View.INVISIBLE) {
				mItemRecommendText.setVisibility(View.INVISIBLE);
				mItemTitleText.setPadding(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Shared by types 0 and 2. It shows the preformatted state.mSize rather than formatting
	 * info.size.
	 */
	private void updateSizeText(AppInfo info, InfoStateData state) {
		mItemSizeText.setText(state.mSize);
	}

	/**
	 * Head views exist only for layout codes 2, 3 and 5. On other layouts, hideHead and showHead
	 * do nothing and isHeadShowing returns false.
	 */
	public void hideHead() {
		if (null != mItemHeadRL && mItemHeadRL.getVisibility() != View.GONE) {
			mItemHeadRL.setVisibility(View.GONE);
		}
	}

	public void showHead() {
		if (null != mItemHeadRL
				&& mItemHeadRL.getVisibility() != View.VISIBLE) {
			mItemHeadRL.setVisibility(View.VISIBLE);
		}
	}

	public boolean isHeadShowing() {
		if (null != mItemHeadRL
				&& mItemHeadRL.getVisibility() == View.VISIBLE) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null when the layout has no head.
	 */
	public String getHeadTilte() {
		return mItemHeadText != null ? mItemHeadText.getText().toString() : null;
	}

	/**
	 * A lighter bind without an InfoStateData: it always labels the button with the download
	 * string and formats size and download count from info. It neither registers observers nor
	 * changes mState, so a right tap uses the state an earlier updateUI left, or does nothing if
	 * there was none. It writes the size, rating, time and description views, which only layout
	 * codes 0 and 2 set.
	 */
	public void updateUI(AppInfo info) {
		updateRecommendFlagIcon(info);
		mItemIconImage.getThumbnailInUI(info.iconUrl,
				R.drawable.app_default_logo);
		mItemTitleText.setText(info.title);

		mItemRightOperationText.setText(CommonUtil
				.getString(R.string.item_download));

		mItemSizeText.setText(CommonUtil.formatSize(info.size));

		mItemRecord.setRating((float) info.grade);

		mItemDownloadTimeText.setText(CommonUtil
				.formatDownloadCount(info.downloadCount));

		mItemDescriptionText.setText(info.feature);
		mInfo = info;
	}

}
