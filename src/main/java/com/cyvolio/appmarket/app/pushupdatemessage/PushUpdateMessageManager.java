/*
 * Schedules a daily update check and turns the server's answer into status-bar notifications. The
 * singleton's constructor registers it for install and uninstall events, sets it as
 * CheckAppUpdateManager's server-data observer, and queues the first MSG_SEND_UPDATE. When that
 * message fires, update info is requested if the network is up; otherwise the check is retried at
 * the next alarm time. onServiceResponse chooses either a notification about newly installed apps
 * or a general one, clears the pending tasks and queues the next check. Installs recorded in
 * mNewInstalledAppTasks decide which branch is taken.
 */
package com.cyvolio.appmarket.app.pushupdatemessage;

import android.os.Message;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.Util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

/**
 * 推送消息管理类 需要在合适的时间点启动，停止此分发消息的管理类，也可以通知依赖此类提供的服务
 * 
 * 
 */
public class PushUpdateMessageManager implements CheckAppUpdateManager.ReceiveDataFromServerObserver,
		InstallUnstalledReceiverManager.InstallUninstallObserver {

	public static String TAG = "PushUpdateMessageManager";
	public static final long MILSECONDE_PERDAY = 86400000;
	/**
	 * Day counts for the backoff in isNotifyTimeout, used when 0, 1, or 2 or more notifications
	 * are still unanswered.
	 */
	private static final int MSG_PUSH_INTERVAL_ONE = 1;
	private static final int MSG_PUSH_INTERVAL_TWO = 3;
	private static final int MSG_PUSH_INTERVAL_THREE = 7;
	/**
	 * 20 hours in ms (72,000,000), the local time of day at which checks run.
	 */
	public static int DEFAUL_ALARM_TIME = 20 * 60 * 60 * 1000;
	/**
	 * One minute in ms, the window around the alarm time within which
	 * getNotifyMessageSendInterval(true) returns 0.
	 */
	public static int RANGE_OF_TOLERANCE = 60 * 1000;
	public static final int MSG_SEND_UPDATE = 1;

	private boolean isDispatching;
	/**
	 * Filled from install broadcasts and cleared after each server response; changes to it happen
	 * under its own lock.
	 */
	private Set mNewInstalledAppTasks = new HashSet();

	// 消息发送提醒
	private MessageCallback mUpdateListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_UPDATE:
				if (NetworkUtil.isNetworkConnected(XLMarketApplication.getInstance()
						.getApplicationContext())) {
					// This branch schedules nothing itself; the next message is queued when
					// onServiceResponse runs.
					mCheckAppUpdateManager.requestUpdateInfo();
				} else {
					// With no network, the check is retried at the next daily alarm time.
					mUpdateHandler.sendEmptyMessageDelayed(MSG_SEND_UPDATE,
							getNotifyMessageSendInterval(false));
				}
				break;
			default:
				break;
			}
		}

	};
	WeakMessageHandler mUpdateHandler = new WeakMessageHandler(mUpdateListener);

	/**
	 * volatile so the double-checked locking in getInstance never sees a half-built instance.
	 */
	private static volatile PushUpdateMessageManager mInstance;
	private PushUpdateMessageNotification mPushUpdateMessageNotification;
	CheckAppUpdateManager mCheckAppUpdateManager;

	/**
	 * mUpdateHandler is set up by field initializers before this body runs, so startDispatch can
	 * post to it, and the notification helper exists before any response arrives.
	 */
	private PushUpdateMessageManager() {
		regisInstallUnInstallObserver();
		mCheckAppUpdateManager = CheckAppUpdateManager.getInstance();
		mCheckAppUpdateManager.setReceiveDataFromServerObserver(this);
		mPushUpdateMessageNotification = new PushUpdateMessageNotification(Util.getContext());
		
		startDispatch();
	}
	
	public static PushUpdateMessageManager getInstance( ){
		if(mInstance == null) {
			synchronized( PushUpdateMessageManager.class){
				if(mInstance == null) {
					mInstance = new PushUpdateMessageManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 主要功能：注册监听
	 */
	private void regisInstallUnInstallObserver(){
		InstallUnstalledReceiverManager.getInstance().addObserver(this);
	}
	
	/**
	 * 主要功能：反注册监听
	 */
	private void unRegisInstallUnInstallObserver() {
		InstallUnstalledReceiverManager.getInstance().removerObserver(this);
	}

	/**
	 * @return 从现在起多长时间后再发输迅消息
	 */
	final long getNotifyMessageSendInterval(boolean isRandom) {
		long time = 0;
		// Epoch time starts at UTC midnight, so this is the current UTC time of day in ms.
		long currentTimeWithoutDate = System.currentTimeMillis()
				% MILSECONDE_PERDAY;

		long zoneInMillSecond = TimeZone.getDefault().getOffset(
				System.currentTimeMillis());

		// Converts 20:00 local time to a UTC time of day; the double modulo keeps the result in
		// [0, one day). In UTC+8 (offset 28,800,000): (72,000,000 - 28,800,000) mod day =
		// 43,200,000, which is 12:00 UTC.
		long leftBound = ((DEFAUL_ALARM_TIME - zoneInMillSecond) % MILSECONDE_PERDAY
				+ MILSECONDE_PERDAY) % MILSECONDE_PERDAY;

		// 在容差范围内则立即发送
		long tolerance = isRandom ? RANGE_OF_TOLERANCE : 0;

		// With leftBound 43,200,000, at 10:00 UTC (36,000,000) the wait is 7,200,000 (2 h). At
		// 13:00 UTC (46,800,000) it is 86,400,000 - 46,800,000 + 43,200,000 = 82,800,000 (23 h).
		// Inside the tolerance window, time stays 0.
		if (currentTimeWithoutDate < leftBound - tolerance) {
			time = leftBound - currentTimeWithoutDate;
		} else if (currentTimeWithoutDate > leftBound + tolerance) {
			time = MILSECONDE_PERDAY - currentTimeWithoutDate + leftBound;
		}
		return time;
	}

	@Override
	protected void finalize() throws Throwable {
		mCheckAppUpdateManager.setReceiveDataFromServerObserver(null);
		unRegisInstallUnInstallObserver();
		super.finalize();
	}

	/**
	 * The wait grows with the untreated count: more than 1 day since the last setup when the count
	 * is 0, 3 days when it is 1, and 7 days when it is 2 or more. For example, count 1 with the
	 * last setup 2 days ago gives false; a negative count always gives false.
	 */
	public boolean isNotifyTimeout() {
		int count = PushUpdateMessageHelper.getUntreatedTime();
		long currentTime = System.currentTimeMillis();
		long lastUpdateTime = PushUpdateMessageHelper
				.getLastestSetupTime();

		if (count == 0) {
			if (currentTime - lastUpdateTime > MILSECONDE_PERDAY
					* MSG_PUSH_INTERVAL_ONE) {
				return true;
			}
		} else if (count == 1) {
			if (currentTime - lastUpdateTime > MILSECONDE_PERDAY
					* MSG_PUSH_INTERVAL_TWO) {
				return true;
			}
		} else if (count >= 2) {
			if (currentTime - lastUpdateTime > MILSECONDE_PERDAY
					* MSG_PUSH_INTERVAL_THREE) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLocalDataReady() {
	}

	@Override
	public void onReceiverInstall(String packageName, int versionCode) {
		Util.log("msg", "onReceiverInstall");
		// Keeps CheckAppUpdateManager's list of installed apps in step with installs.
		mCheckAppUpdateManager
				.addClientInstalledAppInfo(packageName);
		synchronized (mNewInstalledAppTasks) {
			// NewInstalledAppTask does not override equals, so installing the same package twice
			// adds two tasks.
			mNewInstalledAppTasks.add(new NewInstalledAppTask(packageName));
		}
	}

	@Override
	public void onReceiverUninstall(String packageName, int versionCode) {
		mCheckAppUpdateManager
				.removeClientInstalledAppInfo(packageName);
	}

	@Override
	public void onServiceResponse(boolean isSuccess) {
		// On failure, only the cleanup and rescheduling below run.
		if (isSuccess) {
			Util.log("msg", "onServiceResponse:begin");
			if (mNewInstalledAppTasks.size() > 0) {
				// 已安装应用的升级通知
				AppInfo appInfo = null;
				// Stops at the first task in HashSet order whose package has update info; that
				// order is unspecified.
				for (Iterator iterator = mNewInstalledAppTasks.iterator(); iterator
						.hasNext();) {
					NewInstalledAppTask task = (NewInstalledAppTask) iterator
							.next();
					appInfo = mCheckAppUpdateManager
							.getAppUpdateInfo(task.mAppPackageName);
					
					if (appInfo != null) {
						break;
					}
				}

				// Nothing is shown while the app is in the foreground, but the tasks are still
				// cleared below.
				if (!Util.isAppForeground(Util.getContext())) {
					// Falls back to the general installed-app text when no update info was found
					// or its title or URL is missing.
					if ((appInfo == null) || (appInfo.title == null)
							|| (appInfo.detailUrl == null)) {
						String content = mCheckAppUpdateManager
								.getUpdateAppAlarmContent();
						if (content != null) {
							mPushUpdateMessageNotification
									.notifyUpdateMessageForInstalledApp(content);
							PushUpdateMessageHelper
									.updateLastAlarmTime();
						}
					} else {
						mPushUpdateMessageNotification
								.notifyUpdateMessageForSingleApp(
										appInfo.title, appInfo.detailUrl);
						PushUpdateMessageHelper.updateLastAlarmTime();
					}
				}
			} else {
				// 常规升级通知

				if (!Util.isPackageOnTop("com.cyvolio.appmarket")) {
					// 发送消息
					if (isNotifyTimeout()
							|| mCheckAppUpdateManager.hasNewCommonApp()) {
						String content = mCheckAppUpdateManager
								.getUpdateAppAlarmContent();
						if (content != null) {
							mPushUpdateMessageNotification
									.notifyUpdateMessage(content);
							// Counting the notification first means a setup with no new common app
							// keeps the increased count. For example, count 0 becomes 1, and the
							// next notification then needs 3 days. A new common app clears the
							// file and resets the count to 0.
							PushUpdateMessageHelper.updateUntreatedTime();
							if (mCheckAppUpdateManager.hasNewCommonApp()) {
								PushUpdateMessageHelper
										.updateLastestSetupTime();
							} else {
								PushUpdateMessageHelper
										.updateLastestSetupTimeAlone();
							}
						}

					}

				}

			}
		}

		// clear all data;
		synchronized (mNewInstalledAppTasks) {
			// The tasks are cleared even when the request failed.
			mNewInstalledAppTasks.clear();
		}
		mCheckAppUpdateManager.cleanUpdateInfo();

		// 设置下次通知时间
		mUpdateHandler.removeMessages(MSG_SEND_UPDATE);
		// With no tolerance, a response that arrives just after the alarm time gives a wait of
		// about one day.
		mUpdateHandler.sendEmptyMessageDelayed(PushUpdateMessageManager.MSG_SEND_UPDATE,
				getNotifyMessageSendInterval(false));
	}

	public void startDispatch() {
		// isDispatching stops a second call from queuing a duplicate; the tolerance lets a start
		// within a minute of the alarm time send the check immediately.
		if (!isDispatching) {
			mUpdateHandler.sendEmptyMessageDelayed(MSG_SEND_UPDATE,
					getNotifyMessageSendInterval(true));
			isDispatching = true;
		}
	}

	public void stopDispatch() {
		if (isDispatching) {
			// A later onServiceResponse still queues the next message, because it does not look at
			// this flag.
			mUpdateHandler.removeMessages(MSG_SEND_UPDATE);
			isDispatching = false;
		}
	}

	/**
	 * 需要发送请求的app类
	 * 主要功能：该类仅被应用管理类持有
	 */
	class NewInstalledAppTask {
		String mAppPackageName;

		/**
		 * 主要功能：设置包名参数
		 * @param packageName 包名
		 */
		public NewInstalledAppTask(String packageName) {
			super();
			mAppPackageName = packageName;
		}

	}
}
