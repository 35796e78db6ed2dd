/*
 * Scans the device for directories left behind by uninstalled apps, lists them, and deletes the
 * ones the user selects. onCreate builds the views and adapter, shows the loading spinner, then
 * starts a ScanAppResidueThread 100 ms later; the thread's callbacks add preselected items, move
 * the progress bar and header text, and finish by calling updateStatus. The clean button starts a
 * chain in which doCleanFoundAppResidue deletes one selected folder and the deletion's completion
 * callback removes that item and calls it again, until no selected item is left. The fields
 * mIsCleaning, mStopCleanFlag and mQuitFlag tie the chain and the scan to the back button.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.ScanThread.OnScanThreadListener;
import com.cyvolio.appmarket.app.optimize.SimpleThreadUtil;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationHomepageActivity;
import com.cyvolio.appmarket.app.ui.AmazingListView;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.util.ArrayList;

public class AppResidueActivity extends BaseActivity {
	public static final String TAG = "AppResidueActivity";

	/**
	 * What code sent to mHandler to show the toast saying nothing was chosen for cleaning.
	 */
	private static final int MSG_TOAST_ALARM = 0;

	private static final int STATUS_DEFAULT = 0;
	private static final int STATUS_SCAN_DOING = 1;
	private static final int STATUS_SCAN_COMPLETED = 2;
	private static final int STATUS_SCAN_STOPPED = 3;
	private static final int STATUS_CLEAR_DOING = 4;
	private static final int STATUS_CLEAR_COMPLETED = 5;
	private static final int STATUS_CLEAR_STOPPED = 6;
	/**
	 * The last value passed to updateStatus; showEmptyLayout and showScanResult read it to pick
	 * their text, image and flag.
	 */
	private int mStatus;

	private AmazingListView mListView;
	
	TextView mTopStatus;
	ProgressBar mProgressBar;

	private TextView mStopButton;
	private TextView mCleanButton;
	
	private RelativeLayout mBottomButtonLayout;
	
	AppResidueListViewAdapter mAdapter;
	ScanAppResidueThread mScanAppResidueThread;
	
	private TextView mEmpty;
	private ImageView mEmptyImage;
	private RelativeLayout mEmptyLayout;
	
	private ImageView mLoading;
	private RelativeLayout mLoadingLayout;
	
	/**
	 * Set only in onBackPressed; doCleanFoundAppResidue and its completion callback check it, so
	 * the chain stops after the deletion in progress.
	 */
	boolean mStopCleanFlag = false;
	/**
	 * Set on back press so a scan stop reported after leaving does not refresh the views.
	 */
	boolean mQuitFlag = false;
	/**
	 * Reset on each clean tap and set once a selected item is found, so the 'nothing selected'
	 * toast appears only when the first pass of a chain finds nothing.
	 */
	boolean mIsNeedCleanThisTime = false;
	/**
	 * True while a folder deletion started by the clean chain has not yet reported completion.
	 */
	boolean mIsCleaning = false;
	
	private MessageCallback messageListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOAST_ALARM:
				Toast.makeText(AppResidueActivity.this,
						CommonUtil.getStringRes(R.string.no_app_residue_alarm),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Passes messages on to messageListener; MSG_TOAST_ALARM is the only code it acts on.
	 */
	private WeakMessageHandler mHandler = new WeakMessageHandler(
			messageListener);
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
	}

	private void initUI() {
		setContentView(R.layout.activity_app_residue);
		
		mListView = (AmazingListView) findViewById(R.id.app_residue_list);
		
		mTopStatus = (TextView) findViewById(R.id.app_residue_scan_status);
		mStopButton = (TextView) findViewById(R.id.app_residue_stop);
		mCleanButton = (TextView) findViewById(R.id.app_residue_clean);
		mBottomButtonLayout = (RelativeLayout) findViewById(R.id.app_residue_bottom_button_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.app_residue_scan_progress);
		
		mEmpty = (TextView)findViewById(R.id.no_app_residue_empty);
		mEmptyImage = (ImageView)findViewById(R.id.no_app_residue_empty_image);
		mEmptyLayout = (RelativeLayout)findViewById(R.id.no_app_residue_layout);
		mLoading =(ImageView)findViewById(R.id.progress_bar_animation);
		mLoadingLayout = (RelativeLayout)findViewById(R.id.header_layout);
		
		((Button)findViewById(R.id.common_head_left_layout_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.common_head_left_layout_txt)).setText(CommonUtil.getStringRes(R.string.app_residue));
		
		
		// The adapter calls mOnItemListener when a checkbox changes, which keeps the count on the
		// clean button current.
		mAdapter = new AppResidueListViewAdapter(this, mOnItemListener);
		mListView.setAdapter(mAdapter);
		
		mStopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null until the delayed scan start has run, so a tap in the first 100 ms does
				// nothing.
				if (mScanAppResidueThread != null) {
					mScanAppResidueThread.cancel();
				}
			}
		});
		
		mCleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a folder deletion is in flight, so two chains cannot run at
				// once over the same adapter data.
				if (mIsCleaning) {
					return;
				}
				updateStatus(STATUS_CLEAR_DOING);
				mIsNeedCleanThisTime = false;
				doCleanFoundAppResidue();
				StatEvents.reportClickOneKeyClean(AppResidueActivity.this, "residue");
			}
		});
		
		
		// start scanning shortly after the layout is shown
		Handler handler = new Handler() {
			// Created in onCreate, so this handler runs on the main thread and the scan thread
			// starts from the UI thread; the message code is ignored.
			@Override
			public void handleMessage(android.os.Message msg) {
				scanAppResidueDir();
			}
		};
		handler.sendEmptyMessageDelayed(0, 100);
		
		
		// Runs before the delayed scan message, so the spinner is visible until the first scan
		// result arrives.
		updateStatus(STATUS_DEFAULT);
	}

	/**
	 * Each call builds a new thread with the shared listener; STATUS_SCAN_DOING only records the
	 * state and changes no view.
	 */
	final void scanAppResidueDir() {
		updateStatus(STATUS_SCAN_DOING);
		mScanAppResidueThread = new ScanAppResidueThread(mOnScanAppResidueThreadListener);
		mScanAppResidueThread.execute();
	}
	
	/**
	 * Deletes one selected folder per call; the next call comes from the deletion callback, so
	 * folders are removed one after another. Example: with A and C selected and B not, it deletes
	 * A, removes it, finds C, deletes C, then finds none, shows the total and sets
	 * STATUS_CLEAR_COMPLETED, leaving B in the list.
	 */
	final void doCleanFoundAppResidue() {
		if (mAdapter.isDataEmpty() || mStopCleanFlag) {
			return;
		}

		// [start]: find residue dir need to delete
		ArrayList<AppResidueListViewAdapter$ItemInfo> itemInfoList = mAdapter.getData();

		AppResidueListViewAdapter$ItemInfo itemInfo = null;
		for (AppResidueListViewAdapter$ItemInfo info : itemInfoList) {
			if (info.select) {
				itemInfo = info;
				mIsNeedCleanThisTime = true;
				break;
			}
		}

		// No selected item is left; the toast shows only if this chain has not yet found any item
		// to delete.
		if (itemInfo == null) {
			if (!mIsNeedCleanThisTime) {
				mHandler.sendEmptyMessage(MSG_TOAST_ALARM);
			}
			return;
		}
		final AppResidueListViewAdapter$ItemInfo deleteItemInfo = itemInfo;
		// [end]: find residue dir need to delete
		mIsCleaning = true;

		SimpleThreadUtil.deleteFolder(itemInfo.appResidueInfo.residueDir,
				new SimpleThreadUtil.OnDeleteFolderListener() {

					@Override
					public void onCompleted(int totalCnt, long totalSize) {
						mIsCleaning = false;

						// Adds up freed bytes across the whole chain; it is shown and reset to
						// zero once no selected item remains.
						mTotalCleanSize += totalSize;
						
						// [start]: clean the member in mAppResidueList, and from the mAppResidueAdapter
						mAdapter.removeItem(deleteItemInfo);
						// [end]: clean the member in mAppResidueList, and from the mAppResidueAdapter
						
						// whether still need to delete other residue dir
					    if (!mStopCleanFlag) {
							boolean needContinue = false;
							ArrayList<AppResidueListViewAdapter$ItemInfo> itemInfoList = mAdapter.getData();
							for (AppResidueListViewAdapter$ItemInfo info : itemInfoList) {
								if (info.select) {
									needContinue = true;
									break;
								}
							}

							if (needContinue) {
								doCleanFoundAppResidue();
							} else {		
								// Puts the formatted total freed size into the fixed message at
								// %s.
								String showWords = String.format("\u6E05\u7406\u5B8C\u6BD5\uFF0C\u5171\u91CA\u653E%s\u7A7A\u95F4\uFF01",CommonUtil.formatFileSize(mTotalCleanSize));
					            Toast.makeText(AppResidueActivity.this, showWords, Toast.LENGTH_SHORT).show();
					            mTotalCleanSize = 0;
								updateStatus(STATUS_CLEAR_COMPLETED);
							}
						}
					}
				});
	}
	
	/**
	 * Bytes freed by the current clean chain.
	 */
	long mTotalCleanSize = 0;

	/**
	 * Shows the fixed label alone when nothing is selected or the list is empty, else the label
	 * with the selected count in brackets, e.g. 3 selected items give the label followed by 3.
	 */
	final void setCleanButtonText() {
		if (!mAdapter.isDataEmpty()) {
			String content;
			int selectedCount = 0;
			ArrayList<AppResidueListViewAdapter$ItemInfo> itemInfoList = mAdapter.getData();

			for (AppResidueListViewAdapter$ItemInfo itemInfo : itemInfoList) {
				if (itemInfo.select) {
					selectedCount++;
				}
			}

			content = (selectedCount == 0) ? "\u4E00\u952E\u6E05\u7406"
					: ("\u4E00\u952E\u6E05\u7406" + "\uFF08" + selectedCount + "\uFF09");
			mCleanButton.setText(content);
		} else {
			mCleanButton.setText("\u4E00\u952E\u6E05\u7406");
		}
	}

	/**
	 * true shows the clean button with a fresh count; false shows the stop button instead.
	 */
	private void showBottomButton(boolean isCleanButton) {
		if (isCleanButton) {
			mStopButton.setVisibility(View.GONE);
			mCleanButton.setVisibility(View.VISIBLE);

			setCleanButtonText();
		} else {
			mStopButton.setVisibility(View.VISIBLE);
			mCleanButton.setVisibility(View.GONE);
		}
	}

	private void showEmptyLayout() {
		mLoading.clearAnimation();
		mLoadingLayout.setVisibility(View.INVISIBLE);
		mEmptyLayout.setVisibility(View.VISIBLE);
		// An empty list right after a scan means nothing was found; any other status, such as
		// after cleaning, gets the 'clean complete' text and image.
		if (mStatus == STATUS_SCAN_COMPLETED) {
			mEmpty.setText(CommonUtil.getStringRes(R.string.no_residue_alarm));
			mEmptyImage.setImageResource(R.drawable.icon_no_app_residue);
		} else {
			mEmpty.setText(CommonUtil.getStringRes(R.string.no_residue_clean_complete));
			mEmptyImage.setImageResource(R.drawable.icon_no_app_residue_clean_complete);
		}
	}

	private void showListLayout() {
		mLoading.clearAnimation();
		mLoadingLayout.setVisibility(View.INVISIBLE);
		mEmptyLayout.setVisibility(View.INVISIBLE);
	}
	
	private void showLoadingLayout() {
		Animation anim = null;
		anim = AnimationUtils.loadAnimation(this, R.anim.progress_bar_rotate);
		mLoading.startAnimation(anim);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.INVISIBLE);
	}
	
	private void showScanResult() {
		if (!mAdapter.isDataEmpty()) {
			showListLayout();
		} else {
			showEmptyLayout();
			// Tells MobileExaminationHomepageActivity that residue was cleared here, only when
			// cleaning emptied the list.
			if(mStatus == STATUS_CLEAR_COMPLETED){
				MobileExaminationHomepageActivity.hasResidueCleanFinishBySubPage = true;
			}
		}
		
		showTopStatusText();
	}

	/**
	 * The header gives the item count and the sum of all residue sizes, with the size part
	 * coloured by a span. Example: items of 1 MB and 3 MB give the count 2 and a formatted 4 MB;
	 * the span runs from the description's length to that plus the size string's length.
	 */
	private void showTopStatusText() {
		if (!mAdapter.isDataEmpty()) {
			ArrayList<AppResidueListViewAdapter$ItemInfo> itemInfoList = mAdapter.getData();
			int appResidueCount = itemInfoList.size();
			long totalResidueSize = 0;
			for (AppResidueListViewAdapter$ItemInfo info : itemInfoList) {
				AppResidueInfo appResidueInfo = info.appResidueInfo;
				totalResidueSize += appResidueInfo.residueDirFileSize;
			}
			String residueSize = CommonUtil.formatFileSize(totalResidueSize);
			String description = String.format("%d\u4E2A\u53EF\u6E05\u7406\u9879\uFF0C\u8282\u7701", appResidueCount);
			int descertiptionLength = description.length();
			int residueSizeLength = residueSize.length();
			
			SpannableString content = new SpannableString(description + residueSize + "\u7A7A\u95F4");
			content.setSpan(new ForegroundColorSpan(0xff1ea600), descertiptionLength, descertiptionLength + residueSizeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			mTopStatus.setText(content);
		} else {
			mTopStatus.setText("\u65E0\u53D1\u73B0\u5378\u8F7D\u6B8B\u7559");
		}
	}
	


	OnScanThreadListener mOnScanAppResidueThreadListener = new OnScanThreadListener() {

		@Override
		public void onStopped(Object obj) {
			// After a back press, the stop report is ignored and the views are left alone.
			if (!mQuitFlag) {
				updateStatus(STATUS_SCAN_STOPPED);
			}
		}

		@Override
		public void onFindTarget(Object obj) {
			ScanAppResidueThread.Target target = (ScanAppResidueThread.Target) obj;

			AppResidueListViewAdapter$ItemInfo itemInfo = new AppResidueListViewAdapter$ItemInfo();
			itemInfo.appResidueInfo = target.appResidueInfo;
			itemInfo.residueDirSizeStr = CommonUtil.formatFileSize(target.appResidueInfo.residueDirFileSize);
			// Found items start selected, so tapping clean without changes deletes everything
			// found.
			itemInfo.select = true;
			
			mAdapter.addItem(itemInfo);
		}

		@Override
		public void onFindTargetByTimer(Object obj) {
			// Timer update with the name being scanned, shown in the header behind a fixed prefix.
			String packageName = "\u6B63\u5728\u626B\u63CF\uFF1A" + (String) obj;
			mTopStatus.setText(packageName);
		}
		
		@Override
		public void onProgressByTimer(final int progress) {
			// The bar is made visible on the first tick and hidden again when the scan completes
			// or stops.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(progress);
		}

		@Override
		public void onCompleted(Object obj) {
			updateStatus(STATUS_SCAN_COMPLETED);
		}

	};

	

	private AppResidueListViewAdapter$OnItemListener mOnItemListener = new AppResidueListViewAdapter$OnItemListener() {
		@Override
		public void onItemSelectChanged(int position, boolean select) {
			setCleanButtonText();
		}
	};

	private void stopScanAppResidueDir() {
		if (mScanAppResidueThread != null) {
			mScanAppResidueThread.cancel();
		}
	}

	/**
	 * Does not interrupt the deletion in progress; the chain checks the flag before the next one.
	 */
	private void stopCleanFoundAppResidue() {
		mStopCleanFlag = true;
	}

	

	/**
	 * Stores the status before the switch because the show methods read mStatus. SCAN_DOING,
	 * CLEAR_DOING and CLEAR_STOPPED fall to default and are only recorded.
	 */
	final void updateStatus(int status) {
		mStatus = status;
		switch (status) {
		case STATUS_DEFAULT:
			showLoadingLayout();
			break;
		case STATUS_SCAN_COMPLETED:
			mProgressBar.setVisibility(View.GONE);
			showScanResult();
			showBottomButton(true);
			mProgressBar.setVisibility(View.GONE);
			break;
		case STATUS_SCAN_STOPPED:
			mProgressBar.setVisibility(View.GONE);
			showScanResult();
			showBottomButton(true);
			mProgressBar.setVisibility(View.GONE);
			break;
		case STATUS_CLEAR_COMPLETED:
			showScanResult();
			// Runs after showScanResult so this fixed text replaces the count header it set.
			mTopStatus.setText("\u6E05\u7406\u5B8C\u6BD5");
			mCleanButton.setText("\u4E00\u952E\u6E05\u7406");
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Set before cancelling the scan so that a resulting onStopped does not update the views.
		mQuitFlag = true;
		
		stopScanAppResidueDir();
		stopCleanFoundAppResidue();

		finish();
		overridePendingTransition(R.anim.enter_anim2, R.anim.exit_anim2);
	}
}
