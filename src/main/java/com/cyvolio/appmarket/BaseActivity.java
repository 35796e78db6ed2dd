/*
 * Keeps static track of the most recently resumed activity and whether any subclass is in the
 * foreground, and gives each subclass a handler built on InstallToastHandler. Each onResume sets
 * both static values, calls com.umeng.a.a_2.b, cancels every download notification, processes
 * pending download tasks, and schedules an install dialog for at most one queued file. Each
 * onPause clears the foreground flag, calls com.umeng.a.a_2.a, and sets the download-finished
 * notification.
 */
package com.cyvolio.appmarket;

import android.app.Activity;

import com.cyvolio.appmarket.app.tab.download.DownloadNotificationManager;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.PendingQueue;
import com.cyvolio.appmarket.util.helper.SignatureManager;

public class BaseActivity extends Activity {
	/**
	 * Set on each resume and never cleared on pause, so it can still point at an activity that has
	 * since paused.
	 */
	private static Activity sTopActivity = null;
	private static final String TAG = "BaseActivity";
	private static boolean isActivityForeground = false;
	public static final int MSG_SILENCE_INSTALL_SUCCESS = 0;
	public static final int MSG_SILENCE_INSTALL_FAIL = 1;
	public static final int MSG_SILENCE_INSTALL_REFUSE = 2;
	/**
	 * Field initializers run in order, so the listener exists before mHandler wraps it on the next
	 * line.
	 */
	private MessageCallback mListener = new InstallToastHandler(this);
	public WeakMessageHandler mHandler = new WeakMessageHandler(mListener);
	public static boolean isRootAlarm = false;
	
	/**
	 * The signature queue takes priority, and the pending queue is polled only when the signature
	 * queue returns null, so at most one file is handled per resume.
	 */
	private void CheckAppNeedToInstall() {
		String strFilename = SignatureManager.getInstance().pollPendingSignature();
		if (strFilename != null) {
			doInstallApk(strFilename);
		} else {
			strFilename = PendingQueue.getInstance().pollPending();
			if (strFilename != null) {
				doInstallApk(strFilename);
			}
		}
	}
	
	/**
	 * Creates a handler tied to this activity and the file, and sends it an empty message with
	 * what 0 after 200 ms.
	 */
	private void doInstallApk(String filename) {
		MessageDialogHandler handler = new MessageDialogHandler(this, filename);
		handler.sendEmptyMessageDelayed(0, 200);
	}
	
	
	public static Activity getTopActivity() {
		return sTopActivity;
	}

	public static boolean isActivityForeground() {
		return isActivityForeground;
	}

	public void doResume() {
		onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Static, so it reflects whichever BaseActivity subclass paused or resumed last.
		isActivityForeground = false;
		com.umeng.a.a_2.a(this);
		DownloadNotificationManager.getInstance().setDownloadFinishNotification();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isActivityForeground = true;
		com.umeng.a.a_2.b(this);
		CommonUtil.log(TAG, "do onResume"); 
		sTopActivity = this;
		// Notifications are cleared first, then queued tasks run, then the install check runs.
		DownloadNotificationManager.getInstance().cancelAllNotifications();
		DownloadNotificationManager.getInstance().ProcessPendingTasks();
		CheckAppNeedToInstall();
	}
}
