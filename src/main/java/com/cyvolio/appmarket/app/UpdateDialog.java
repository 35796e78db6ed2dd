/*
 * Runs an app-update check and download inside a dialog, driven as a small state machine.
 * updateState stores mState and rewires the message, detail text, button labels, button listeners
 * and progress bar for that state. The one-argument constructor starts at STATE_NONE and fires a
 * version query whose callback moves to query success or failure; the two-argument constructor
 * takes an existing result and starts at query success. The upgrade button starts an
 * HttpFileThread, and a Handler timer polls its byte counts into the progress bar. The download
 * callback then either launches the APK installer and dismisses, or offers a retry. The ignored
 * version and how often it was ignored are kept in the AutoUpdate shared preferences.
 */
package com.cyvolio.appmarket.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.query.UpdateCheckResult;
import com.cyvolio.appmarket.query.VersionListener;
import com.cyvolio.appmarket.query.VersionParams;
import com.cyvolio.appmarket.query.VersionQuery;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.HttpFileCallback;
import com.cyvolio.appmarket.util.HttpFileThread;

import java.io.File;

public class UpdateDialog extends Dialog {
	private Context mContext;

	/**
	 * mModern is MODERN_AUTO only for the constructor that receives a ready result; it decides
	 * whether the left button on an offered update just cancels or also records the version as
	 * ignored.
	 */
	private static final int MODERN_AUTO = 1;
	private static final int MODERN_MANU = 0;
	private static final String PREF_KEY = "ignoreVersionCode";
	private static final String PREF_NAME = "AutoUpdate";
	private static final String PREF_IGNORE_TIMES = "ignoreTimes";
	/**
	 * Query states run 1 to 3 and download states 4 to 6; the guards allow a query only from NONE
	 * or QUERY_FAILED and a download only from QUERY_SUCCESS or DOWNLOAD_FAILED.
	 */
	private static final int STATE_DOWNLOAD_DOING = 4;
	private static final int STATE_DOWNLOAD_FAILED = 6;
	private static final int STATE_DOWNLOAD_SUCCESS = 5;
	private static final int STATE_NONE = 0;
	private static final int STATE_QUERY_DOING = 1;
	private static final int STATE_QUERY_FAILED = 3;
	private static final int STATE_QUERY_SUCCESS = 2;
	public static final int STAT_INTERVAL = 500;
	public static final int TEXTLENGTH = 200;

	private TextView mTitle;
	private TextView mMsg;
	private TextView mMsgDetail;
	TextView mLeftBtn;
	TextView mRightBtn;
	private ImageView mBtnSplit;
	ProgressBar mProgressBar;

	HttpFileThread mDownloadThread;
	/**
	 * Null in the one-argument constructor until a query succeeds; downloadUpdateVersion reads
	 * updateVersion and updateUrl from it.
	 */
	UpdateCheckResult mQueryReslut;
	Handler mTimerHandler = new Handler();

	int mState;
	private int mModern;
	private String mDownloadPath;

	public static int getIgnoreTimes() {
		return CommonUtil.getAppContext()
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.getInt(PREF_IGNORE_TIMES, 0);
	}

	/**
	 * 获取忽略的版本号
	 */
	public static int getIgnoreVersionCode() {
		return CommonUtil.getAppContext()
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.getInt(PREF_KEY, 0);
	}

	/**
	 * 判断是否需要更新
	 */
	public static boolean hasUpdate(UpdateCheckResult queryres) {
		// Needs both the server flag and a newer code: hasUpdate 1 with updateVersionCode 12
		// against installed 11 gives true, while 11 against 11 gives false.
		if (queryres.hasUpdate == 1
				&& queryres.updateVersionCode > CommonUtil.getVersionCode()) {
			return true;
		} else {
			return false;
		}
	}

	private Runnable mTimerRunnable = new Runnable() {

		@Override
		public void run() {
			// The chain keeps itself alive only while the state is DOWNLOAD_DOING, so any move to
			// another state stops it on the next tick. It re-posts before reading the counts, so
			// polling continues even while the total size is still 0 or less.
			if (mState == STATE_DOWNLOAD_DOING) {
				mTimerHandler.postDelayed(this, 500);
				long totalSize = mDownloadThread.getTotalBytes();
				long receiveSize = mDownloadThread.getDownloadedBytes();
				if (totalSize > 0) {
					UpdateDownloadProgress(totalSize, receiveSize);
				}
			}
		}
	};

	private VersionListener mQuerylistener = new VersionListener() {

		@Override
		public void OnResponse(int requestId, int httpCode,
				UpdateCheckResult result) {

			// A result is stored only when the HTTP code is 200 and returnCode is 0; otherwise the
			// previous mQueryReslut stays as it was and the dialog offers a retry.
			if (httpCode == 200 && result.returnCode == 0) {
				mQueryReslut = result;
				updateState(STATE_QUERY_SUCCESS);
			} else {
				updateState(STATE_QUERY_FAILED);
			}
		}
	};

	HttpFileCallback mDownloadListener = new HttpFileCallback() {

		@Override
		public void onGetHttpFile(int taskId, boolean isSuccess,
				String savePath, String cookies) {

			if (isSuccess) {
				updateState(STATE_DOWNLOAD_SUCCESS);
			} else {
				updateState(STATE_DOWNLOAD_FAILED);
			}

		}
	};

	DialogInterface.OnClickListener mClickListenerCancel = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mDownloadThread != null && mDownloadThread.isAlive()) {
				mDownloadThread.cancel();
			}
			dismiss();
		}
	};

	/**
	 * Used for the forced-update case: besides cancelling and closing, it asks the running
	 * MainActivity, if there is one, to finish and return home.
	 */
	DialogInterface.OnClickListener mClickListenerExit = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mDownloadThread != null && mDownloadThread.isAlive()) {
				mDownloadThread.cancel();
			}
			dismiss();
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().finishAndReturnHome();
			}
		}
	};

	DialogInterface.OnClickListener mClickListenerIgnore = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mDownloadThread != null && mDownloadThread.isAlive()) {
				mDownloadThread.cancel();
			}
			dismiss();
			// Records the offered version as ignored only when a result exists with a positive
			// version code.
			if (mQueryReslut != null && mQueryReslut.updateVersionCode > 0) {
				setIgnoreVersionCode(mQueryReslut.updateVersionCode);
			}
		}
	};

	DialogInterface.OnClickListener mClickListenerRetryQuery = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			queryUpdateVersion();
		}
	};

	DialogInterface.OnClickListener mClickListenerDownload = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			downloadUpdateVersion();
		}
	};

	DialogInterface.OnClickListener mClickListenerRetryDownload = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Resets the bar to 0 so the retry does not start from the last failed percentage.
			mProgressBar.setProgress(0);
			downloadUpdateVersion();
		}
	};

	public UpdateDialog(final Context context) {
		super(context, R.style.dialog);
		mContext = context;
		initUI();
		setTitle(CommonUtil.getString(R.string.update_check_title));
		mModern = MODERN_MANU;
		// updateState must run before the query, because queryUpdateVersion only starts from
		// STATE_NONE or STATE_QUERY_FAILED; this call also sets the initial single Cancel button.
		updateState(STATE_NONE);
		queryUpdateVersion();
	}

	public UpdateDialog(final Context context, UpdateCheckResult query) {
		super(context, R.style.dialog);
		mContext = context;
		initUI();
		setTitle(CommonUtil.getString(R.string.update_check_title));
		mModern = MODERN_AUTO;
		// The result must be set before updateState, which reads it to pick the offered, forced or
		// no-update layout.
		mQueryReslut = query;
		updateState(STATE_QUERY_SUCCESS);

	}

	final void UpdateDownloadProgress(long max, long current) {
		if (max > 0) {
			// Multiplies in long before dividing so large sizes do not overflow: 5,000,000 of
			// 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25.
			int value = (int) (current * 100 / max);
			mProgressBar.setProgress(value);
		}
	}

	final void downloadUpdateVersion() {
		// Other states ignore the call, so a second tap during a download starts nothing.
		if (mState == STATE_QUERY_SUCCESS || mState == STATE_DOWNLOAD_FAILED) {
			String fileName = mQueryReslut.updateVersion + ".apk";
			// The version string becomes a file name, so it is rejected if it could reach outside
			// the update directory: "2.1.0" gives "2.1.0.apk" and passes, while "../x" contains a
			// slash and ends in DOWNLOAD_FAILED.
			if (!isPlainFileName(fileName)) {
				updateState(STATE_DOWNLOAD_FAILED);
				return;
			}
			mDownloadPath = AppPathUtil.getUpdateVersionDir() + "/"
					+ fileName;
			mDownloadThread = new HttpFileThread(mQueryReslut.updateUrl,
					mDownloadPath, mDownloadListener);

			// A negative return from startDownload means it did not start; otherwise the progress
			// timer is scheduled for its first poll.
			if (mDownloadThread.startDownload() < 0) {
				updateState(STATE_DOWNLOAD_FAILED);
			} else {
				updateState(STATE_DOWNLOAD_DOING);
				mTimerHandler.postDelayed(mTimerRunnable, STAT_INTERVAL);
			}
		}
	}

	private static boolean isPlainFileName(String name) {
		// Rejects both separator styles and NUL, then requires File.getName to return the whole
		// string, so the name has no directory part.
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0
				&& name.equals(new File(name).getName());
	}

	private void initUI() {
		View autoUpdateView = LayoutInflater.from(mContext).inflate(
				R.layout.autoupdate_dialog_layout, null);
		mTitle = (TextView) autoUpdateView.findViewById(R.id.pop_title_text);
		mMsg = (TextView) autoUpdateView.findViewById(R.id.pop_msg_text);
		mMsgDetail = (TextView) autoUpdateView.findViewById(R.id.pop_msg_info);
		mLeftBtn = (TextView) autoUpdateView.findViewById(R.id.left_button);
		mRightBtn = (TextView) autoUpdateView.findViewById(R.id.right_button);
		mBtnSplit = (ImageView) autoUpdateView
				.findViewById(R.id.pop_btn_vertical);
		mProgressBar = (ProgressBar) autoUpdateView
				.findViewById(R.id.download_progressbar);

		// Placeholder that only dismisses, replaced once a later state installs its own listener.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		setLeftBtnListener(listener);
		setRightBtnListener(listener);
		setContentView(autoUpdateView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is the Back key; every branch returns true, so Back never closes this dialog in any
		// state.
		if (keyCode == 4) {
			if (mState == STATE_QUERY_DOING) {
				return true;
			} else if (mState == STATE_DOWNLOAD_DOING) {
				return true;
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void installUpdateVersion() {
		// Hands the downloaded file to the system installer through a VIEW intent with the APK
		// MIME type and a file URI built from mDownloadPath.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(mDownloadPath)),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	final void queryUpdateVersion() {
		if (mState == STATE_NONE || mState == STATE_QUERY_FAILED) {
			VersionParams params = new VersionParams();
			VersionQuery query = new VersionQuery(params, mQuerylistener);
			query.execute();
			updateState(STATE_QUERY_DOING);
		}
	}

	public static void setIgnoreVersionCode(int versioncode) {
		SharedPreferences sharedPreferences = CommonUtil.getAppContext()
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(PREF_KEY, versioncode);
		// Reads the stored code before commit, since the editor's pending write is not visible
		// yet: with 12 stored and a count of 2, ignoring 12 again stores 3, while ignoring 13
		// resets the count to 1.
		if (getIgnoreVersionCode() != versioncode) {
			editor.putInt(PREF_IGNORE_TIMES, 1);
		} else {
			editor.putInt(PREF_IGNORE_TIMES,
					sharedPreferences.getInt(PREF_IGNORE_TIMES, 0) + 1);
		}

		editor.commit();
	}

	private void setLeftBtnListener(final DialogInterface.OnClickListener l) {
		if (mLeftBtn != null && l != null) {
			// The listener lives in the view tag and is read at click time, so each updateState
			// call replaces what the button does; both buttons report which as 0.
			mLeftBtn.setTag(l);
			mLeftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OnClickListener listener = (OnClickListener) mLeftBtn
							.getTag();
					listener.onClick(UpdateDialog.this, 0);
				}
			});
		}
	}

	private void setLeftBtnText(final String text) {
		if (mLeftBtn != null) {
			mLeftBtn.setText(text);
		}
	}

	private void setMessage(final String text) {
		if (mMsg != null) {
			mMsg.setText(text);
		}
	}

	private void setMessageDetail(final String text) {
		if (mMsgDetail != null) {
			mMsgDetail.setText(text);
			if (text.equals("")) {
				mMsgDetail.setVisibility(View.GONE);
			} else {
				mMsgDetail.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setRightBtnListener(final DialogInterface.OnClickListener l) {
		if (mRightBtn != null && l != null) {
			mRightBtn.setTag(l);
			mRightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OnClickListener listener = (OnClickListener) mRightBtn
							.getTag();
					listener.onClick(UpdateDialog.this, 0);
				}
			});
		}
	}

	private void setRightBtnText(final String text) {
		if (mRightBtn != null) {
			mRightBtn.setText(text);
		}
	}

	private void setSingleBtn(boolean show) {
		if (show) {
			mRightBtn.setVisibility(View.GONE);
			mBtnSplit.setVisibility(View.GONE);
		} else {
			mRightBtn.setVisibility(View.VISIBLE);
			mBtnSplit.setVisibility(View.VISIBLE);
		}
	}

	private void setTitle(final String text) {
		if (mTitle != null) {
			mTitle.setText(text);
		}
	}

	private void showShowProgressBar(final boolean show) {
		if (mProgressBar != null) {
			if (show) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	final void updateState(int state) {
		mState = state;
		switch (mState) {

		case STATE_NONE:
			setMessage("");
			setMessageDetail("");
			setSingleBtn(true);
			setLeftBtnText("取消");
			showShowProgressBar(false);
			break;

		case STATE_QUERY_DOING:
			setMessage(CommonUtil.getString(R.string.update_check_querydoing));
			setMessageDetail("");
			setSingleBtn(true);
			setLeftBtnText("取消");
			setLeftBtnListener(mClickListenerCancel);
			showShowProgressBar(false);
			break;
		case STATE_QUERY_SUCCESS:
			// A nonzero isForbidden marks a forced update; the non-forced and no-update branches
			// break out early, so only the forced case reaches the block after them.
			boolean needforce = false;
			if (hasUpdate(mQueryReslut)) {
				if (mQueryReslut.isForbidden == 0) {
					String msg = String.format(CommonUtil
							.getString(R.string.update_check_querysuc_noforce),
							mQueryReslut.updateVersion);
					String detailmsg = mQueryReslut.updateMsg;
					setMessage(msg);
					setMessageDetail(detailmsg);
					setSingleBtn(false);
					// In manual mode the left button only closes; in auto mode it also saves the
					// version as ignored.
					if (mModern == MODERN_MANU) {
						setLeftBtnText("取消");
						setLeftBtnListener(mClickListenerCancel);
					} else {
						setLeftBtnText("取消");
						setLeftBtnListener(mClickListenerIgnore);
					}
					setRightBtnText("升级");
					setRightBtnListener(mClickListenerDownload);
					showShowProgressBar(false);
					break;
				} else {
					needforce = true;
				}
			} else {
				setMessage(CommonUtil
						.getString(R.string.update_check_querysuc_nonews));
				setMessageDetail("");
				setSingleBtn(true);
				setLeftBtnText("确定");
				setLeftBtnListener(mClickListenerCancel);
				showShowProgressBar(false);
				break;
			}

			if (needforce) {
				String msg = CommonUtil
						.getString(R.string.update_check_querysuc_forced);
				String detailmsg = mQueryReslut.updateMsg;
				setMessage(msg);
				setMessageDetail(detailmsg);
				setSingleBtn(false);
				// A forced update offers Exit instead of Cancel, so declining also closes the
				// app's main screen.
				setLeftBtnText("退出");
				setLeftBtnListener(mClickListenerExit);
				setRightBtnText("升级");
				setRightBtnListener(mClickListenerDownload);
				showShowProgressBar(false);
			}
			break;
		case STATE_QUERY_FAILED:
			setMessage(CommonUtil.getString(R.string.update_check_queryfail));
			setMessageDetail("");
			setSingleBtn(false);
			setLeftBtnText("取消");
			setLeftBtnListener(mClickListenerCancel);
			setRightBtnText("重试");
			setRightBtnListener(mClickListenerRetryQuery);
			showShowProgressBar(false);
			break;

		case STATE_DOWNLOAD_DOING:
			boolean forced = false;

			// Normal updates keep a Cancel button during download, forced ones only an Exit
			// button, both with the progress bar shown.
			if (mQueryReslut.isForbidden == 0) {
				setMessage(CommonUtil
						.getString(R.string.update_check_downloaddoing));
				setMessageDetail("");
				setSingleBtn(true);
				setLeftBtnText("取消");
				setLeftBtnListener(mClickListenerCancel);
				showShowProgressBar(true);
				break;
			} else {
				forced = true;
			}

			if (forced) {
				setMessage(CommonUtil
						.getString(R.string.update_check_downloaddoing));
				setMessageDetail("");
				setSingleBtn(true);
				setLeftBtnText("退出");
				setLeftBtnListener(mClickListenerExit);
				showShowProgressBar(true);
			}
			break;
		case STATE_DOWNLOAD_SUCCESS:
			// Installation is launched before dismiss, and leaving DOWNLOAD_DOING also ends the
			// progress poller.
			installUpdateVersion();
			dismiss();
			break;

		case STATE_DOWNLOAD_FAILED:
			setMessage(CommonUtil
					.getString(R.string.update_check_downloadfailed));
			setMessageDetail("");
			setSingleBtn(false);
			setLeftBtnText("取消");
			setLeftBtnListener(mClickListenerCancel);
			setRightBtnText("重试");
			setRightBtnListener(mClickListenerRetryDownload);
			showShowProgressBar(false);
			break;

		default:
			break;
		}
	}
}
