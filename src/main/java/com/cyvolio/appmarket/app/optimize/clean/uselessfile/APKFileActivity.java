/*
 * Scans storage for APK files and lets the user delete the ones they pick. A ScanUselessFileThread
 * reports each found package to mScanApkListener, which fills mApkFileList and puts the
 * pre-checked ones into mChooseList; when the scan ends the list is sorted and shown through
 * APKFileAdapter. Checkbox changes from the adapter and the select-all toggle keep mChooseList in
 * step, and refreshTextState redraws the button and summary from it. The clean button hands
 * mChooseList to SimpleDeleteThreadUtil, whose result returns through mAPkFileHandler to prune the
 * list or show the done page. mIsQuit, set on leaving, makes late onFindTarget and onStopped calls
 * do nothing.
 */
package com.cyvolio.appmarket.app.optimize.clean.uselessfile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.ScanThread.OnScanThreadListener;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.APKFileAdapter.APKFileItem;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.APKFileAdapter.SelectChanageListener;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.ScanUselessFileThread.Target;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.ScanUselessFileThread.UselessFileInfo;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.SimpleDeleteThreadUtil.DeleteFileListener;
import com.cyvolio.appmarket.app.ui.AmazingListView;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class APKFileActivity extends Activity {

	private static final String TAG = APKFileActivity.class.getName();

	/**
	 * Every item found by the scan, sorted once the scan ends. onDestroy sets it to null, which is
	 * why onCompleted and onStopped check it before use.
	 */
	List<APKFileItem> mApkFileList = new ArrayList<APKFileItem>();

	/**
	 * Items the clean button will delete. Items enter it only from mApkFileList, through the
	 * scan's default selection, the adapter's checkbox callback or the select-all toggle.
	 */
	List<APKFileItem> mChooseList = new ArrayList<APKFileItem>();

	ScanUselessFileThread mScanApkFileThread = null;

	private Button mTitleBackBtn = null;// 标题条上的按钮

	private TextView mTitleText = null;// 标题条上的文字

	ProgressBar mProgressBar = null;// 进度条

	TextView mScanStateText = null;// 正在扫描文字提示

	private Button mStopScan = null;// 停止扫描按钮

	private ImageView mScanRodarView = null;// 扫描滚动条

	private AmazingListView mApkFileListView = null;// APK文件

	APKFileAdapter mApkFileAdapter = null;

	private Button mApkFileCleanBtn = null;// APK文件清理按钮

	private TextView mApkFileDescribute = null;// 描述文字

	ImageView mAPKFileCheckBox = null;// 全选、反选按钮

	private View mScanProgressView = null;

	private View mScanResultList = null;

	private ImageView mCleanDoneIcon = null;

	private TextView mCleanDoneText = null;

	/**
	 * Debounce flag for the clean button: set on a tap and reset by a timer two seconds later.
	 */
	boolean mIsClick = false;

	boolean mSelectAll = false;// 当前是否全选

	/**
	 * Set by handleBackEvent and onDestroy. Once true, onFindTarget drops results and onStopped no
	 * longer switches the page.
	 */
	boolean mIsQuit = false;// 是否返回

	/**
	 * Page states passed to switchPage.
	 */
	private static final int PAGE_LOADING = 0;

	private static final int PAGE_LIST = 1;

	private static final int PAGE_DONE = 2;

	private static final int PAGE_NONE = 3;

	/**
	 * Message codes for mAPkFileHandler; they are handled in messageListener, separately from the
	 * page constants.
	 */
	private static final int CLICK_SLIPBUTTON = 0;
	/**
	 * 删除成功
	 */
	private static final int DELETE_SUCCESS = 1;

	/**
	 * 进行扫描线程
	 */
	private OnScanThreadListener mScanApkListener = new OnScanThreadListener() {

		@Override
		public void onCompleted(Object result) {
			// The null check covers the list having been released by onDestroy. An empty scan
			// leads to the no-result page rather than an empty list.
			if (mApkFileList != null && mApkFileList.size() > 0) {
				Collections.sort(mApkFileList, mApkFileComparator); // 进行排序
				// 跳至有结果的页面
				switchPage(PAGE_LIST);
			} else {
				// 跳至没有任何数据结果页
				switchPage(PAGE_NONE);
			}

		}

		@Override
		public void onFindTargetByTimer(Object obProgress) {
			if (mScanStateText != null) {
				// Only String progress values are shown; any other type leaves the text unchanged.
				if (obProgress instanceof String) {
					mScanStateText.setText("正在扫描：".concat((String) obProgress));
				}
			}
		}

		@Override
		public void onProgressByTimer(int progress) {
			if (mProgressBar != null) {
				mProgressBar.setProgress(progress);
			}
		}

		/**
		 * 找到扫描的结果
		 */
		@Override
		public void onFindTarget(Object obTarget) {
			if (mIsQuit) {
				return;
			}
			if (obTarget instanceof Target) {
				UselessFileInfo uselessFileInfo = ((Target) obTarget).uselessFileInfo;
				APKFileItem item = new APKFileItem();
				if (null != uselessFileInfo) {
					// Installed, old-version and broken packages start checked and are also added
					// to mChooseList, so the button count already includes them before the user
					// touches anything. Other types start unchecked. A Target without file info is
					// dropped.
					switch (uselessFileInfo.apkFileType) {
					case INSTALLED:// 已安装，默认选中
					case OLDVERSION:// 旧版本安装包，默认选中
					case BREAKAGE:// 损坏安装包默认选中
						item.isSelect = true;
						break;

					default:
						item.isSelect = false;

						break;
					}
					item.mFileInfo = uselessFileInfo;
					// 添加到链表中以便显示
					mApkFileList.add(item);
					// 只会对默认选中的项目进行添加
					if (item.isSelect) {
						mChooseList.add(item);
					}

				}

			}

		}

		@Override
		public void onStopped(Object result) { // 线程中止
			// Reached when the scan is cancelled, for example from the stop button. Whatever was
			// found so far is sorted and shown just as in onCompleted.
			if (!mIsQuit) {
				if (mApkFileList != null && mApkFileList.size() > 0) {
					Collections.sort(mApkFileList, mApkFileComparator); // 进行排序
					// 跳至有结果的页面
					switchPage(PAGE_LIST);
				} else {
					// 跳至没有任何数据结果页
					switchPage(PAGE_NONE);
				}
			}
		}
	};

	/**
	 * 按类型升序、同类型按大小降序排序
	 */
	Comparator<APKFileItem> mApkFileComparator = new Comparator<APKFileItem>() {

		@Override
		public int compare(APKFileItem lhs, APKFileItem rhs) {
			// Orders by type ordinal ascending and, within one type, by size descending. For
			// example, an ordinal-0 item precedes an ordinal-2 item whatever their sizes, and two
			// same-type items of 5000 and 2000 bytes give -1, so the 5000-byte one comes first.
			// Equal type and size give 0.
			int result = 1;
			UselessFileInfo rhsFileInfo = rhs.mFileInfo;
			UselessFileInfo lhsFileInfo = lhs.mFileInfo;
			if (lhsFileInfo.apkFileType.ordinal() <= rhsFileInfo.apkFileType.ordinal()) {
				if (lhsFileInfo.apkFileType.ordinal() == rhsFileInfo.apkFileType.ordinal()) {
					if (lhsFileInfo.fileSize > rhsFileInfo.fileSize) {
						result = -1;
					} else if (lhsFileInfo.fileSize < rhsFileInfo.fileSize) {
						result = 1;
					} else {
						result = 0;
					}
				} else {
					result = -1;
				}
			} else {
				result = 1;
			}
			return result;
		}

	};

	/**
	 * 列表按钮监听器
	 */
	private SelectChanageListener mClickListBtn = new SelectChanageListener() {
		@Override
		public void onSelectChanaged(APKFileItem item, boolean selected) {
			// remove works by equals, so unchecking an item that is not in the list leaves the
			// list unchanged. The refresh is posted through the handler rather than run inline.
			if (selected) {
				mChooseList.add(item);
			} else {
				mChooseList.remove(item);
			}
			mAPkFileHandler.obtainMessage(CLICK_SLIPBUTTON).sendToTarget();

		}

	};
	/**
	 * 监听删除信息
	 */
	private MessageCallback messageListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			String clearstr = "清理完成";

			switch (msg.what) {
			case DELETE_SUCCESS:// 删除完毕
				CommonUtil.dismissProgressDialog();
				CustomToast.makeText(APKFileActivity.this, clearstr, Toast.LENGTH_LONG).show();
				// The reported list is cast unchecked. Any element that is not an APKFileItem throws
				// ClassCastException here. Every chosen item has been handled, so nothing stays
				// selected. An empty list means the done page is shown instead of an empty list.
				for (APKFileItem apkFileItem : (List<APKFileItem>) msg.obj) {
					mApkFileList.remove(apkFileItem);
				}
				// Emptying the selection here makes refreshTextState fall into its
				// nothing-selected branch and describe the items that are left.
				mChooseList.clear();
				if (mApkFileList.size() > 0) {
					mApkFileAdapter.setDataAndNotify(mApkFileList);
					refreshTextState();
				} else {
					switchPage(PAGE_DONE);
				}

				break;
			case CLICK_SLIPBUTTON:// 重新设置按钮状态
				refreshTextState();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Wraps messageListener. Both the delete result and the checkbox refresh are routed through
	 * it.
	 */
	WeakMessageHandler mAPkFileHandler = new WeakMessageHandler(messageListener);

	

	// 删除文件监听器
	DeleteFileListener mDeletefileListener = new DeleteFileListener() {

		@Override
		public void deleteAPKFileResult(boolean success, List deletedList) {
			// The deleted items go to the handler as the message's obj: it takes them out of the
			// displayed list on the UI thread, together with the adapter's notify, the dialog and
			// the toast.
			mAPkFileHandler.obtainMessage(DELETE_SUCCESS, deletedList).sendToTarget();
		}

		// Big-file results are not used on this screen.
		@Override
		public void deleteBigFileResult(boolean success, List deletedList) {
		}
	};

	/**
	 * 处理返回过程
	 */
	final void handleBackEvent() {
		// Setting the flag first makes scan callbacks that arrive during the cancel below drop
		// their results.
		mIsQuit = true;
		finish();
		// The slide transition must follow finish to apply to this exit.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		if (mScanApkFileThread != null) {
			mScanApkFileThread.cancel();
			mScanApkFileThread = null;
		}
		if (mScanRodarView != null) {
			mScanRodarView.clearAnimation();
		}
	}

	/**
	 * 访问数据源及加载
	 */
	private void initData() {
		// 4：扫描APK文件
		mScanApkFileThread = new ScanUselessFileThread(4, mScanApkListener);
		mScanApkFileThread.execute();

	}

	/**
	 * 初始化UI
	 */
	private void initUI() {

		setContentView(R.layout.boost_apk_file_activity);
		mTitleText = (TextView) findViewById(R.id.TopBar_titleText);
		mTitleText.setText(getString(R.string.boost_apk_file));

		mTitleBackBtn = (Button) findViewById(R.id.TopBar_backBtn);
		mTitleBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBackEvent();
			}
		});

		mStopScan = (Button) findViewById(R.id.stop_scan);
		mStopScan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling leaves the loading page up until the listener reports the end of the
				// scan and picks the page.
				mScanApkFileThread.cancel();
			}
		});
		mScanStateText = (TextView) findViewById(R.id.scan_state);
		mProgressBar = (ProgressBar) findViewById(R.id.rocket_complete_progress);
		mScanRodarView = (ImageView) findViewById(R.id.scan_progress_bar);
		// apk文件列表
		mApkFileAdapter = new APKFileAdapter(this);

		mApkFileAdapter.addClickBtnObserver(mClickListBtn);
		mApkFileListView = (AmazingListView) findViewById(R.id.boost_apk_file_list);
		mApkFileListView.setAdapter(mApkFileAdapter);

		mApkFileCleanBtn = (Button) findViewById(R.id.boost_apk_file_clean);
		mApkFileCleanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String progress = "正在清理，请稍候...";
				// Repeated taps within two seconds are ignored. With nothing selected, only a
				// toast is shown.
				if (!mIsClick) {
					mIsClick = true;
					if (mChooseList != null && mChooseList.size() > 0) {
						CommonUtil.showProgressDialog(APKFileActivity.this, progress, true);
						// The deleter receives mChooseList itself, and its result comes back
						// through mDeletefileListener.
						new SimpleDeleteThreadUtil(mDeletefileListener).deleteApkFile(mChooseList);
					} else {
						String Prompt = "请选择要清理的内容";
						CustomToast.makeText(CommonUtil.getAppContext(), Prompt, Toast.LENGTH_LONG).show();
					}

					// 2秒内防止重复点击
					final Timer time = new Timer();
					TimerTask mtask = new TimerTask() {
						@Override
						public void run() {
							mIsClick = false;
							time.cancel();
						}
					};
					time.schedule(mtask, 2000);
				}
			}
		});

		mApkFileDescribute = (TextView) findViewById(R.id.boost_apk_file_describe);

		mAPKFileCheckBox = (ImageView) findViewById(R.id.boost_apk_file_check);
		mAPKFileCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to select-all copies every item into mChooseList. Clearing empties it,
				// and decteAll unchecks the adapter's rows.
				if (mSelectAll) { // 当前已全选，取消全选

					mAPKFileCheckBox.setImageResource(R.drawable.phone_boost_050);

					mApkFileAdapter.decteAll(); // 设置全不选

					mSelectAll = false; // 当前是否为全选，为否
					mChooseList.clear(); // 清空要删除的集合
				} else { // 全选
					mAPKFileCheckBox.setImageResource(R.drawable.phone_boost_049);

					mApkFileAdapter.selectAll();// 设置全选
					mSelectAll = true;// 当前为全选
					mChooseList.clear(); // 清空要删除的集合
					mChooseList.addAll(mApkFileList);
				}
				refreshTextState();
			}
		});

		// 清理完成
		mCleanDoneIcon = (ImageView) findViewById(R.id.clean_icon);
		mCleanDoneText = (TextView) findViewById(R.id.clean_text);
		mScanProgressView = findViewById(R.id.data_loading_progress);
		mScanResultList = findViewById(R.id.boost_mystical_list_template);
		// 默认设置为正在加载
		switchPage(PAGE_LOADING);

	}

	/**
	 * 根据逻辑刷新描述文字，按钮文字
	 */
	final void refreshTextState() {

		int count = mChooseList != null ? mChooseList.size() : 0;
		String strDesc = getString(R.string.uninstall_apk);
		// With 3 items chosen, the uninstall_apk format is filled with "3". With none chosen, a
		// fixed label is used instead.
		String allDesc = count == 0 ? "一键清理" : String.format(strDesc, String.valueOf(count));
		mApkFileCleanBtn.setText(allDesc);
		// Selection summary. Each span colours the count and the formatted size, and its offsets
		// are built from the lengths of the joined pieces.
		if (mChooseList != null && mChooseList.size() > 0) {
			long totalSize = 0L;
			for (APKFileItem item : mChooseList) {
				totalSize += item.mFileInfo.fileSize;
			}
			// 占用总大小
			String formatSize = CommonUtil.formatSize(totalSize, 1);
			String temp = "已选择";
			String countTemp = String.valueOf(mChooseList.size());

			String spannableAll = temp.concat(countTemp).concat("项，清理后可节省").concat(formatSize).concat("空间");
			SpannableString mAPKFileSpan = new SpannableString(spannableAll);

			// Example: "已选择" has length 3, so a count of "12" is coloured over 3–5. The size
			// starts at 5 plus the 8 characters of "项，清理后可节省", that is at 13.
			int start = temp.length();
			// 设置数量的文字颜色
			int end = start + countTemp.length();
			mAPKFileSpan.setSpan(new ForegroundColorSpan(0xFF1EA600), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = start + countTemp.length() + "项，清理后可节省".length();
			end = start + formatSize.length();
			mAPKFileSpan.setSpan(new ForegroundColorSpan(0xFF1EA600), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mApkFileDescribute.setText(mAPKFileSpan);
			// Select-all is recomputed from the counts, so checking every row by hand also shows
			// the full checkbox.
			if (mChooseList.size() == mApkFileList.size()) {
				mAPKFileCheckBox.setImageResource(R.drawable.phone_boost_049);
				mSelectAll = true;

			} else {
				mAPKFileCheckBox.setImageResource(R.drawable.phone_boost_050);
				mSelectAll = false;
			}
		} else {
			// Nothing selected: totals the whole list instead. With "共" of length 1 and 12 items,
			// the count spans 1–3 and the size starts at 3 + 7 = 10.
			long totalSize = 0L;
			for (APKFileItem item : mApkFileList) {
				totalSize += item.mFileInfo.fileSize;
			}
			// 占用总大小
			String formatSize = CommonUtil.formatSize(totalSize, 1);
			String temp = "共";
			String countTemp = String.valueOf(mApkFileList.size());

			String spannableAll = temp.concat(countTemp).concat("项安装包，占用").concat(formatSize).concat("存储空间");
			SpannableString mAPKFileSpan = new SpannableString(spannableAll);

			int start = temp.length();
			int end = start + countTemp.length();
			mAPKFileSpan.setSpan(new ForegroundColorSpan(0xFF1EA600), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = start + countTemp.length() + "项安装包，占用".length();
			end = start + formatSize.length();
			mAPKFileSpan.setSpan(new ForegroundColorSpan(0xFF1EA600), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mApkFileDescribute.setText(mAPKFileSpan);
			mAPKFileCheckBox.setImageResource(R.drawable.phone_boost_050);
			mSelectAll = false;

		}

	}

	/**
	 * PAGE_LOADING only starts the rotation. PAGE_LIST hides the progress view and fills the
	 * adapter. PAGE_DONE and PAGE_NONE hide both views and show the finish icon and text.
	 * PAGE_NONE falls through into the empty default.
	 */
	final void switchPage(int state) {
		switch (state) {
		case PAGE_LIST:
			mScanRodarView.clearAnimation();
			mScanProgressView.setVisibility(View.GONE);
			mApkFileAdapter.setDataAndNotify(mApkFileList);
			refreshTextState();
			break;
		case PAGE_LOADING:
			Animation rotate = AnimationUtils.loadAnimation(this, R.anim.round_rotate_anim);
			mScanRodarView.startAnimation(rotate);

			break;
		case PAGE_DONE: // 全部删除完了
			mScanRodarView.clearAnimation();
			mScanResultList.setVisibility(View.GONE);
			mScanProgressView.setVisibility(View.GONE);
			mCleanDoneText.setText(getString(R.string.uninstall_all_software));
			mCleanDoneIcon.setImageResource(R.drawable.phone_boost_122);
			break;

		case PAGE_NONE: // 直接无扫描结果
			mScanRodarView.clearAnimation();
			mScanResultList.setVisibility(View.GONE);
			mScanProgressView.setVisibility(View.GONE);
			mCleanDoneText.setText(getString(R.string.no_phone_clean));
			mCleanDoneIcon.setImageResource(R.drawable.phone_boost_124);
		default:

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// handleBackEvent runs after the default back handling to cancel the scan and stop the
		// animation.
		handleBackEvent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.log(TAG, "onCreate()...");
		// The scan starts before the layout exists. The listener's view updates are null-checked
		// for this reason.
		initData();
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flags the exit and releases both lists. A callback that arrives afterwards finds them
		// null, and onCompleted and onStopped then skip the list page.
		mIsQuit = true;
		if (mScanApkFileThread != null) {
			mScanApkFileThread.cancel();
			mScanApkFileThread = null;
		}
		if (mApkFileList != null) {
			mApkFileList.clear();
			mApkFileList = null;
		}
		if (mChooseList != null) {
			mChooseList.clear();
			mChooseList = null;
		}
	}

}
