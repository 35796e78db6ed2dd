/*
 * Lists the processes found by a background scan, lets the user pick which ones to end, and
 * animates the memory figures after a one-key clean. initData starts ScanAppProcessThread, and
 * initUI spins the radar view. The scan listener stores its result in the static mRunningAppList
 * and then shows either the list page or the empty page. Which apps are chosen is read per package
 * from OptimizeController, so the button label, getNeedClearList and the clean request all use the
 * same stored choices. Cleaning runs through SimpleCleanThreadUtil, whose callback posts
 * CLEAN_PROCESS_DONE to mHandler; the handler prunes the cleaned apps and starts a runnable that
 * steps the memory figures over ten ticks.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.OptimizeController;
import com.cyvolio.appmarket.app.optimize.ScanThread.OnScanThreadListener;
import com.cyvolio.appmarket.app.ui.AmazingListView;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppProcessActivity extends BaseActivity {

	private static final String TAG = "AppProcessActivity";

	private static final int REFRESH_PROGRESS = 1;
	private static final int CLEAN_PROCESS_DONE = 0;
	/**
	 * Number of animation steps. Each message carries one tenth of a total, so ten steps move each
	 * figure by about the whole amount.
	 */
	private static final int mRefreshNum = 10;
	private AmazingListView mAmazingListView = null;
	private static List mUserAppList = null;
	private static List mSystemList = null;

	/**
	 * Static, so the static getNeedClearList and clickSlipbtnRefresh read whatever list the latest
	 * scan stored.
	 */
	static List mRunningAppList;
	/**
	 * Static so that clickSlipbtnRefresh can relabel it; onDestroy clears it only while it still
	 * holds this instance's view.
	 */
	private static Button mOneKeyCleanBtn = null;
	private static TextView mCanFreeMemorySize = null;
	private AppProcessAdapter mAppProcessAdapter = null;

	ScanAppProcessThread mScanProcessThread = null;

	private TextView mMemoryState = null;
	private TextView mMemoryHas = null;
	private ProgressBar mPBar = null;
	private TextView mProgressTitle = null;
	private Button mProgressBackBtn = null;
	/**
	 * Snapshot of the chosen apps, taken when the list is shown or the button is pressed;
	 * getCleardHasList and the animation totals rely on it.
	 */
	List mNeedClearPkgsList = null;
	ProgressBar mProgressBar;
	TextView mScanStateText;
	private ImageView mScanRodarView;

	private Button mStopScanBtn;

	// 是否销毁
	boolean mIsExist = false;
	// 旧的剩余内存容量
	long mOldHasMemorySize = 0;
	// 新的剩余内存容量
	private long mNowHasMemorySize = 0;
	// 进程占用总内存
	long mSaveMemorySize = 0;
	// 清理后剩余进程占用的内存
	long mHasSaveMemory = 0;
	// 清理前后剩余内存的差值
	long mSpareMemorySize = 0;
	// 计数器动画
	int mProgressCounter = 0;

	// 扫描进度
	private View mProgressView;
	// 列表，选择界面
	private View mListView;

	private static final int PAGE_PROGRESS = 0;
	private static final int PAGE_LIST = 1;
	private static final int PAGE_NONE = 2;

	List mClearHasList = null;

	/**
	 * Guards the clean button so that repeated taps within two seconds are ignored.
	 */
	boolean mIsClick = false;

	OnScanThreadListener mScanThreadListener = new OnScanThreadListener() {

		@Override
		public void onCompleted(Object obj) {
			// A null result is ignored, which leaves the progress page showing.
			ScanAppProcessThread.QueryProcessResult r = (ScanAppProcessThread.QueryProcessResult) obj;
			if (r == null) {
				return;
			}

			mRunningAppList = r.mRunningAppList;
			if (mRunningAppList != null && mRunningAppList.size() > 0) {
				switchToPage(PAGE_LIST);
			} else {
				switchToPage(PAGE_NONE);
			}

		}

		@Override
		public void onFindTarget(Object obj) {
		}

		@Override
		public void onFindTargetByTimer(Object obj) {
			ScanAppProcessThread.QueryProcessTarget target = (ScanAppProcessThread.QueryProcessTarget) obj;
			// With no target, the label shows only the scanning prefix.
			String appName = "";
			if (target != null) {
				appName = target.mAppName;
			}
			mScanStateText.setText(getString(R.string.app_process_scaning)
					.concat(appName));
		}

		@Override
		public void onProgressByTimer(int percent) {
			CommonUtil.log(TAG, "onProgressByTimer..." + percent);
			mProgressBar.setProgress(percent);
		}

		@Override
		public void onStopped(Object obj) {
			CommonUtil.log(TAG, "onStopped()..stop scan");
			if (mIsExist) {
				// 已经销毁了
				return;
			}
			// A stop payload that carries a non-empty result is shown like a completed scan; any
			// other payload leads to the empty page.
			if (obj != null && obj instanceof ScanAppProcessThread.QueryProcessResult) {
				mRunningAppList = ((ScanAppProcessThread.QueryProcessResult) obj).mRunningAppList;
				if (mRunningAppList != null && mRunningAppList.size() > 0) {
					switchToPage(PAGE_LIST);
				} else {
					switchToPage(PAGE_NONE);
				}

			} else {
				switchToPage(PAGE_NONE);
			}
		}
	};

	/**
	 * Static counterpart of refreshOneKeyNum, built from the stored choices. For example, 3 chosen
	 * apps give "一键清理（3）", and 0 give the plain label.
	 */
	public static void clickSlipbtnRefresh(String name) {
		List list = getNeedClearList();
		if (list != null) {
			int num = list.size();
			String text = "一键清理";
			if (num > 0) {
				text += ("（" + num + "）");
			}
			mOneKeyCleanBtn.setText(text);
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAN_PROCESS_DONE:
				// The dialog opened by the clean button closes here. If no apps remain after
				// pruning, the empty page replaces the list.
				CommonUtil.dismissProgressDialog();
				mClearHasList = getCleardHasList();
				if (mClearHasList == null || mClearHasList.size() == 0) {
					switchToPage(PAGE_NONE);
				} else {
					// 成功清理后再展示动画..
					refreshProcessStateWithAnimation();
				}
				break;
			case REFRESH_PROGRESS:
				mProgressCounter += 1;
				// The repost loop stops once the counter passes mRefreshNum, and the message that
				// crossed the limit is not drawn.
				if (mProgressCounter > mRefreshNum) {
					mHandler.removeCallbacks(mProgressRunnable);
					break;
				}
				int arg1 = msg.arg1;
				int arg2 = msg.arg2;
				CommonUtil.log(TAG, "spareMemory = " + arg1);
				// Worked example: with mOldHasMemorySize 500, arg1 30 and counter 4, hasMemory is
				// 620. saveMemory falls from mSaveMemorySize in the same way. The value named
				// canfree is the total memory and is passed as memoryTotal, while saveMemory is
				// passed as the can-free figure.
				long hasMemory = mOldHasMemorySize + arg1 * mProgressCounter;
				long canfree = CommonUtil.getTotalMemory();
				long saveMemory = mSaveMemorySize - arg2 * mProgressCounter;
				CommonUtil.log(TAG, "hasMemory = " + hasMemory);
				CommonUtil.log(TAG, "saveMemory = " + saveMemory);
				refreshProcessState(canfree, hasMemory, saveMemory);
				refreshOneKeyNum();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns null when nothing was running, nothing was chosen, or the two lists are the same
	 * size. Otherwise it removes the chosen apps from the shared mRunningAppList in place and
	 * returns that same list, so the stored scan result itself shrinks.
	 */
	final List getCleardHasList() {
		if (mRunningAppList == null || mRunningAppList.size() <= 0) {
			return null;
		}
		if (mNeedClearPkgsList == null || mNeedClearPkgsList.size() <= 0) {
			return null;
		}
		if (mRunningAppList.size() == mNeedClearPkgsList.size()) {
			return null;
		}
		Iterator<RunningAppInfo> iter = mRunningAppList.iterator();

		while (iter.hasNext()) {
			RunningAppInfo appInfo = iter.next();
			if (mNeedClearPkgsList.contains(appInfo)) {
				iter.remove();
			}
		}
		return mRunningAppList;
	}

	SimpleCleanThreadUtil.CleanProcessDoneListener mCleanProcessDoneListener = new SimpleCleanThreadUtil.CleanProcessDoneListener() {

		@Override
		public void onCompleted(boolean isSucess) {
			// Posting to mHandler moves the page update onto the thread whose looper the handler
			// was created on, instead of touching views from the clean callback's thread.
			mHandler.sendEmptyMessage(CLEAN_PROCESS_DONE);
		}

	};

	final void refreshOneKeyNum() {
		int selectNum = 0;
		List<RunningAppInfo> list = getNeedClearList();
		if (list != null) {
			selectNum = list.size();
		}

		String oneKeyText = "一键清理";
		if (selectNum != 0) {
			oneKeyText += ("（" + String.valueOf(selectNum) + "）");
		}
		mOneKeyCleanBtn.setText(oneKeyText);
	}

	/**
	 * Each run posts one REFRESH_PROGRESS with per-step increments and reschedules itself after 10
	 * ms. The loop continues until the handler removes it. For example, an mSpareMemorySize of 300
	 * gives an arg1 of 30.
	 */
	Runnable mProgressRunnable = new Runnable() {

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage(REFRESH_PROGRESS);
			msg.arg1 = (int) mSpareMemorySize / 10;
			msg.arg2 = (int) (mSaveMemorySize - mHasSaveMemory) / 10;
			msg.sendToTarget();
			mHandler.postDelayed(mProgressRunnable, 10);
		}
	};

	final void handleBackEvent() {
		// Set first, so that an onStopped arriving from the cancelled scan returns without
		// switching pages.
		mIsExist = true;
		mHandler.removeCallbacks(mProgressRunnable);
		mHandler.removeMessages(REFRESH_PROGRESS);
		finish();
		overridePendingTransition(2130968587,
				R.anim.push_down_out_animal);
		if (mScanProcessThread != null) {
			// Cancels the scan and empties the shared static lists, so a later instance starts
			// from a fresh scan rather than stale entries.
			mScanProcessThread.cancel();
			mScanProcessThread.clearRunningAppList();
			mScanProcessThread = null;

		}
		if (mRunningAppList != null) {
			mRunningAppList.clear();
			mRunningAppList = null;
		}
		if (mUserAppList != null) {
			mUserAppList.clear();
			mUserAppList = null;
		}
		if (mSystemList != null) {
			mSystemList.clear();
			mSystemList = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		handleBackEvent();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mProgressRunnable);
		mHandler.removeMessages(REFRESH_PROGRESS);
		// Clears the static views only if they are still this activity's own views, so a newer
		// instance that has already replaced them keeps its references.
		if (mOneKeyCleanBtn == findViewById(R.id.btn_one_key)) {
			mOneKeyCleanBtn = null;
		}
		if (mCanFreeMemorySize == findViewById(R.id.can_free_memory)) {
			mCanFreeMemorySize = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI looks up views.
		setContentView(R.layout.app_process);
		initData();
		initUI();
	}

	/**
	 * 刷新进程状态
	 * 
	 * @param memoryTotal
	 * @param memoryHas
	 * @param canfree
	 */
	final void refreshProcessState(long memoryTotal, long memoryHas,
			long canfree) {

		String freesizestr = CommonUtil.formatMemorySize(canfree, 0);
		mCanFreeMemorySize.setText(freesizestr);

		// The primary progress is always full, and the secondary progress shows used memory. For
		// example, a total of 2000 with 800 available gives a secondary of 1200 and a label of
		// "1200/2000", formatted by CommonUtil.formatMemorySize.
		mPBar.setMax((int) memoryTotal);
		mPBar.setProgress((int) memoryTotal);
		mPBar.setSecondaryProgress((int) (memoryTotal - memoryHas));

		String memoryUsedSize = CommonUtil.formatMemorySize(memoryTotal - memoryHas,
				1);
		String spareMemorySize = CommonUtil.formatMemorySize(memoryHas,
				1);
		String totalSize = CommonUtil.formatMemorySize(memoryTotal,
				1);
		String state = memoryUsedSize.concat("/").concat(totalSize);
		String has = "剩余：".concat(spareMemorySize);
		mMemoryState.setText(state);
		mMemoryHas.setText(has);
	}

	/**
	 * 刷新进度条动画变化
	 */
	final void refreshProcessStateWithAnimation() {
		// Shows the remaining apps, largest first, then measures how much available memory changed
		// since mOldHasMemorySize was recorded.
		Collections.sort(mClearHasList, UsedMemorySizeComparator);
		mAppProcessAdapter.setListData(mClearHasList);
		mNowHasMemorySize = CommonUtil.getAvailableMemory();

		// Because the difference is absolute, hasMemory in the handler always counts upward from
		// the old figure.
		mSpareMemorySize = Math.abs(mNowHasMemorySize - mOldHasMemorySize);

		// mSaveMemorySize becomes the sum for the cleaned apps plus that for the remaining apps,
		// which is the pre-clean total. For example, 400 cleaned and 100 remaining give 500 and an
		// arg2 of 40, so saveMemory falls to 100 over ten steps.
		mSaveMemorySize = 0;
		Iterator<RunningAppInfo> iter = mNeedClearPkgsList.iterator();
		while (iter.hasNext()) {
			RunningAppInfo appInfo = iter.next();
			mSaveMemorySize += appInfo.getmPrivateDirty();
		}
		mHasSaveMemory = 0;
		iter = mClearHasList.iterator();
		while (iter.hasNext()) {
			RunningAppInfo appInfo = iter.next();
			mHasSaveMemory += appInfo.getmPrivateDirty();
		}
		mSaveMemorySize += mHasSaveMemory;
		// Resetting the counter is what lets a second clean animate; otherwise the first message
		// would already be past mRefreshNum.
		mProgressCounter = 0;
		mHandler.postDelayed(mProgressRunnable, 10);

	}

	/**
	 * The can-free figure sums private dirty memory over every running app, not only the chosen
	 * ones.
	 */
	private void refreshListUI() {
		mNeedClearPkgsList = getNeedClearList();

		Collections.sort(mRunningAppList, UsedMemorySizeComparator);
		mAppProcessAdapter.setListData(mRunningAppList);
		long needFreeMemory = 0L;
		Iterator<RunningAppInfo> iter = mRunningAppList.iterator();
		while (iter.hasNext()) {
			RunningAppInfo appInfo = iter.next();
			needFreeMemory += appInfo.getmPrivateDirty();
		}
		refreshProcessState(CommonUtil.getTotalMemory(),
				CommonUtil.getAvailableMemory(),
				needFreeMemory);
		refreshOneKeyNum();

	}

	/**
	 * Sorts by private dirty memory, largest first; equal sizes compare as 0.
	 */
	private Comparator UsedMemorySizeComparator = new Comparator<RunningAppInfo>() {
		@Override
		public int compare(RunningAppInfo lhs, RunningAppInfo rhs) {
			long sizeLhs = lhs.getmPrivateDirty();
			long sizeRhs = rhs.getmPrivateDirty();
			return sizeLhs == sizeRhs ? 0 : (sizeLhs > sizeRhs ? -1 : 1);
		}
	};

	/**
	 * Builds a new list on each call, keeping the apps whose stored choice is true; the result is
	 * never null. It requires mRunningAppList to be set.
	 */
	static List<RunningAppInfo> getNeedClearList() {
		List<RunningAppInfo> list = new ArrayList<RunningAppInfo>();
		Iterator<RunningAppInfo> iter = mRunningAppList.iterator();
		while (iter.hasNext()) {
			RunningAppInfo appInfo = iter.next();
			String pkgName = appInfo.getmPkgName();
			if (OptimizeController.getInstance().getCleanChooseNotify(
					CommonUtil.getContext(), pkgName)) {
				list.add(appInfo);
			}
		}
		return list;
	}

	/**
	 * The context must be an Activity because of the transition cast.
	 */
	public static void showProcessManagerView(Context context) {
		Intent intent = new Intent(context, AppProcessActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.push_up_in_animal, R.anim.hold_activity);
	}

	/**
	 * PAGE_PROGRESS only starts the spin. PAGE_LIST hides the progress view and fills the list.
	 * PAGE_NONE hides both views.
	 */
	final void switchToPage(int pageName) {
		switch (pageName) {
		// 查询进程
		case PAGE_PROGRESS:
			CommonUtil.log(TAG, "load data..");
			Animation operatingAnim = AnimationUtils.loadAnimation(
					AppProcessActivity.this, R.anim.rotate_animation);
			mScanRodarView.startAnimation(operatingAnim);
			break;
		// 进程列表页
		case PAGE_LIST:
			mScanRodarView.clearAnimation();
			mProgressView.setVisibility(View.GONE);
			refreshListUI();
			break;
		case PAGE_NONE:
			mScanRodarView.clearAnimation();
			mProgressView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			break;
		}
	}

	public void initData() {
		mScanProcessThread = new ScanAppProcessThread(CommonUtil.getContext(),
				mScanThreadListener);
		mScanProcessThread.execute();

		// For each whitelist record whose package OptimizeController reports as absent, the stored
		// choice is reset to false.
		List<AppWhiteListDataBase.Record> RecordList = AppWhiteListDataBase
				.getInstatnce().queryAllRecord();
		if (RecordList != null) {
			Iterator<AppWhiteListDataBase.Record> iterator = RecordList
					.iterator();
			while (iterator.hasNext()) {
				AppWhiteListDataBase.Record record = iterator.next();
				if (!OptimizeController.getInstance().isAppExist(
						record.appPackageName)) {
					OptimizeController.getInstance().setCleanChooseNotify(
							CommonUtil.getContext(), record.appPackageName, false);
				}
			}
		}
		OptimizeController.getInstance().setProgressPageFirstLoad(false);

	}

	public void initUI() {
		mProgressTitle = (TextView) findViewById(R.id.title_text);
		mProgressTitle.setText(getString(R.string.main_tab_opt_prog));
		mProgressBackBtn = (Button) findViewById(R.id.title_back_hyper);
		mProgressBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBackEvent();
			}

		});
		mOneKeyCleanBtn = (Button) findViewById(R.id.btn_one_key);
		mOneKeyCleanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsClick) {
					// The flag is released by the timer after 2000 ms whatever the outcome,
					// including when nothing was chosen.
					mIsClick = true;
					mNeedClearPkgsList = getNeedClearList();
					if (mNeedClearPkgsList.size() <= 0) {
						CustomToast.makeText(
								CommonUtil.getContext(),
								"请选择要结束的应用",
								100).show();
					} else {
						// Baseline of available memory before cleaning; the animation measures its
						// gain against this value.
						mOldHasMemorySize = CommonUtil.getAvailableMemory();

						CommonUtil.showProgressDialog(AppProcessActivity.this,
								getString(R.string.tip_cleaning), false);
						SimpleCleanThreadUtil.getInstance()
								.cleanProcessOneKey(mNeedClearPkgsList,
										mCleanProcessDoneListener);
						StatEvents.reportClickOneKeyClean(
								AppProcessActivity.this, "process");
					}
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							mIsClick = false;
							timer.cancel();
						}
					}, 2000);

				}

			}
		});

		mMemoryState = (TextView) findViewById(R.id.memory_state);
		mMemoryHas = (TextView) findViewById(R.id.memory_has);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mScanStateText = (TextView) findViewById(R.id.load_name);
		mScanRodarView = (ImageView) findViewById(R.id.rodar_imageview);
		mStopScanBtn = (Button) findViewById(R.id.btn_stop);
		mStopScanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling is expected to end in the listener's onStopped, which picks the next
				// page.
				mScanProcessThread.cancel();
			}
		});
		mProgressView = (View) findViewById(R.id.load_progress_llyt);
		mListView = (View) findViewById(R.id.amazing_list_llyt);

		mPBar = (ProgressBar) findViewById(R.id.pbar_memory);
		mCanFreeMemorySize = (TextView) findViewById(R.id.can_free_memory);
		mAmazingListView = (AmazingListView) findViewById(R.id.app_process_list);

		mAppProcessAdapter = new AppProcessAdapter(this);
		mAmazingListView.setAdapter(mAppProcessAdapter);

		View headerForAmazinglistView = LayoutInflater.from(this).inflate(
				R.layout.user_normal_list_item_header, mAmazingListView, false);
		mAmazingListView.setPinnedHeaderView(headerForAmazinglistView);
		// 进行列表加载动画
		switchToPage(PAGE_PROGRESS);
	}

}
