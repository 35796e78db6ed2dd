/*
 * Runs in the background and polls a server for push messages on a Handler timer. It decides
 * whether each message deserves a notification and passes it to PushMessageNotification. The last
 * message ID and a one-time stat flag are kept in the "PushMessageService" SharedPreferences.
 * onCreate schedules the first query after 10 seconds, and each response schedules the next,
 * forming a chain of single queries. Static preference accessors let other classes read and change
 * the stored state without a running service.
 */
package com.cyvolio.appmarket.app.pushmessage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.net.HttpURLConnection;

import com.cyvolio.appmarket.query.MessageInfo;
import com.cyvolio.appmarket.query.MessageQuery;
import com.cyvolio.appmarket.query.MessageQueryListener;
import com.cyvolio.appmarket.query.MessageQueryParams;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.helper.UninstallMonitor;

public class PushMessageService extends Service {

	private static final String PREF_KEY_IS_AWAYS_RUN = "isAwaysRun";
	private static final String PREF_NAME = "PushMessageService";
	private static final String TAG = "PushMessageService";
	private static final String PREF_KEY_LAST_MESSAGE_ID = "lastMessageID";
	private static final String PREF_KEY_HAS_STAT_PUSH_MESSAGE = "hasStatPushMessage";
	/**
	 * Delays in milliseconds: 10 s for the first query, 600000 (10 min) as the default, and
	 * 10800000 (3 h) as the ceiling.
	 */
	public static final int QUERY_INTERVAL_BEGIN = 10 * 1000;
	public static final int QUERY_INTERVAL_DEFAULT = 10 * 60 * 1000;
	public static final int QUERY_INTERVAL_MAX = (int) (3 * 60 * 60 * 1000);

	/**
	 * Clamps the server-sent interval. For example, 0 or -5 becomes 600000, 20000000 becomes
	 * 10800000, and 30000 stays 30000. There is no floor above zero, so a value of 1 schedules the
	 * next query 1 ms later.
	 */
	final int formatInterval(int interval) {
		if (interval <= 0) {
			interval = QUERY_INTERVAL_DEFAULT;
		} else if (interval > QUERY_INTERVAL_MAX) {
			interval = QUERY_INTERVAL_MAX;
		}
		return interval;
	}

	static boolean getHasStatPushMessage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREF_KEY_HAS_STAT_PUSH_MESSAGE, false);
	}

	/**
	 * Reads true when the key was never written, so notifications are shown until
	 * setIsAlwaysRun(false) is called.
	 */
	public static boolean getIsAwaysRun(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREF_KEY_IS_AWAYS_RUN, true);
	}

	/**
	 * Reads 0 when nothing is stored yet; the timer sends this value as lastMessageId with every
	 * query.
	 */
	public static int getLastMessageID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(PREF_KEY_LAST_MESSAGE_ID, 0);
	}

	/**
	 * appRecommend and activity messages always qualify. appUpdate qualifies only when
	 * PackageHelper.compareInstalledVersion returns 3 for the packaged version info. openTab needs
	 * a non-null, non-empty tab ID. Any other type is rejected.
	 */
	final boolean needNotify(MessageInfo messageInfo) {
		String msgType = messageInfo.msgType;
		boolean ret = false;
		if (msgType.equals("appRecommend") == true) {
			CommonUtil.log(TAG, "needNotify, appRecommend msg, return true");
			ret = true;
		} else if (msgType.equals("appUpdate") == true) {
			AppInfo appInfo = new AppInfo();
			appInfo.title = messageInfo.appUpdate.title;
			appInfo.packageName = messageInfo.appUpdate.packageName;
			appInfo.version = messageInfo.appUpdate.version;
			appInfo.versionCode = messageInfo.appUpdate.versionCode;

			int installedState = PackageHelper.compareInstalledVersion(this, appInfo);
			if (installedState == 3) {
				CommonUtil.log(TAG, "needNotify, appUpdate msg, return true");
				ret = true;
			} else {
				CommonUtil.log(TAG, "needNotify, appUpdate msg, return false");
				ret = false;
			}
		} else if (msgType.equals("activity") == true) {
			CommonUtil.log(TAG, "needNotify, activity msg, return true");
			ret = true;
		} else if (msgType.equals("openTab") == true) {
			if (messageInfo.openTab.tabId == null || messageInfo.openTab.tabId.equals("") == true) {
				CommonUtil.log(TAG, "needNotify, openTab msg, tabID invalid, return false");
				ret = false;
			} else {
				CommonUtil.log(TAG, "needNotify, openTab msg, return true");
				ret = true;
			}
		} else {
			CommonUtil.log(TAG, "needNotify, invalid msg, return false");
			ret = false;
		}
		return ret;
	}

	static void setHasStatPushMessage(Context context, boolean hasStat) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_KEY_HAS_STAT_PUSH_MESSAGE, hasStat);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		editor.commit();
	}

	public static void setIsAlwaysRun(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_KEY_IS_AWAYS_RUN, enable);
		editor.commit();
	}

	public static void setLastMessageID(Context context, int messageID) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_KEY_LAST_MESSAGE_ID, messageID);
		editor.commit();
	}

	private void startUninstallMonitor() {
		// Defers the uninstall monitor by 5 seconds. The Handler is tied to the looper of the
		// thread calling startUninstallMonitor, which is the main thread when called from
		// onCreate.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				boolean hasBrowser = PackageHelper.isPackageInstalled(CommonUtil.getContext(),
						"com.android.browser");
				UninstallMonitor.startMonitor(hasBrowser);
			}
		};
		h.sendEmptyMessageDelayed(0, 5 * 1000);
	}

	PushMessageNotification mNotification;
	/**
	 * Each timer message starts exactly one query with the stored last message ID; the next
	 * message is sent only from the response listener.
	 */
	Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MessageQueryParams params = new MessageQueryParams();
			params.lastMessageId = PushMessageService.getLastMessageID(PushMessageService.this);
			new MessageQuery(params, mResponseListener).execute();
		}
	};
	MessageQueryListener mResponseListener = new MessageQueryListener() {

		@Override
		public void OnResponse(int sequence, int httpResponseCode, MessageInfo messageInfo) {
			// Success needs both HTTP 200 and a resultCode of 0 from the server.
			if (httpResponseCode == HttpURLConnection.HTTP_OK && messageInfo.resultCode == 0) {
				CommonUtil.log(TAG, "success to query msg, messageID = " + messageInfo.messageId);

				// A messageId of 0 means no new message, so the service only reschedules with the
				// server interval, and the stored ID is left unchanged.
				if (messageInfo.messageId == 0) {
					CommonUtil.log(TAG, "no msg");
					mTimerHandler.sendEmptyMessageDelayed(0, formatInterval(messageInfo.interval));
				} else {
					// A notification appears only if needNotify accepts the message and the
					// always-run preference is true. openTab messages use the tab notification,
					// and the other accepted types use the app detail one.
					if (needNotify(messageInfo) == true) {
						if (PushMessageServiceFacde.getIsAlwaysRun(PushMessageService.this) == true) {
							if (messageInfo.msgType.equals("appRecommend") == true
									|| messageInfo.msgType.equals("appUpdate") == true
									|| messageInfo.msgType.equals("appUpdate") == true
									|| messageInfo.msgType.equals("activity") == true) {
								mNotification.notifyMessageForOpenAppDetail(messageInfo);
							} else if (messageInfo.msgType.equals("openTab") == true) {
								mNotification.notifyMessageForOpenTab(messageInfo);
							}
						}
					}

					mTimerHandler.sendEmptyMessageDelayed(0, formatInterval(messageInfo.interval));
					// The ID is stored whether or not a notification was shown, so the next query
					// carries this message's ID.
					setLastMessageID(PushMessageService.this, messageInfo.messageId);
				}
				//report stat of push message
				if ((getHasStatPushMessage(PushMessageService.this) == false)
						|| (messageInfo.messageId > 0)) {
					// A report is sent for every nonzero message ID. For ID 0 it is sent only
					// while the flag is still false, so the first empty poll is reported once and
					// later empty polls are not.
					StatReporter.getInstance().reportPushMessage(messageInfo.messageId,
							messageInfo.msgType, messageInfo.title, messageInfo.content);
					setHasStatPushMessage(PushMessageService.this, true);
				}
			} else {
				CommonUtil.log(TAG, "failed to query msg");
				// On an HTTP error or a nonzero resultCode, the next query runs after the
				// 10-minute default and ignores any server interval.
				mTimerHandler.sendEmptyMessageDelayed(0, QUERY_INTERVAL_DEFAULT);
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		CommonUtil.log(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CommonUtil.log(TAG, "onCreate");
		mNotification = new PushMessageNotification(this);
		// Starts the polling chain and then schedules the delayed uninstall monitor.
		mTimerHandler.sendEmptyMessageDelayed(0, QUERY_INTERVAL_BEGIN);
		startUninstallMonitor();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtil.log(TAG, "onDestroy");
		// Ending the service kills its whole process, which also drops any pending timer message
		// and anything else running in that process.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

}
