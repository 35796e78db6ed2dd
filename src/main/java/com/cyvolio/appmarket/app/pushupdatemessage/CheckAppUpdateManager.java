/*
 * Runs a message-driven pipeline that loads the installed apps, checks each app's package file on
 * background threads, then asks the server which apps have updates and keeps the results for
 * notification text. Each step posts the next one to mStaticHandler: install scan, per-app file
 * check, server query, then success or failure reported to the observer. mIsRequestingUpdateInfo
 * keeps runs from overlapping. clientAppsMap is shared by the handler callbacks and the worker
 * threads and is locked on itself when filled, edited or copied. A nested manager stores common
 * apps that have updates in SharedPreferences as JSON and carries their alarm counters across
 * runs.
 */
package com.cyvolio.appmarket.app.pushupdatemessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.commonapp.CommonAppUtil;
import com.cyvolio.appmarket.app.tab.manager.AppInfoPreferenceCache;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.app.tab.manager.UpdateAppFilter;
import com.cyvolio.appmarket.query.UpdateAppListener;
import com.cyvolio.appmarket.query.UpdateAppParams;
import com.cyvolio.appmarket.query.UpdateAppQuery;
import com.cyvolio.appmarket.query.UpdateAppResult;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppUpdateManager {
	/**
	 * Set once the per-app file check finishes; GET_INFO_FROM_SERVICE_BIGIN queries the server
	 * only while this is true.
	 */
	boolean isFinishGetLocalAppInfo = false;

	/**
	 * True from GET_INSTALLED_APP_START until DONE or FAIL arrives; a second start while set is
	 * ignored, and installs trigger a new run only while it is false.
	 */
	boolean mIsRequestingUpdateInfo = false;

	/**
	 * 1 MiB; saved traffic is mentioned in the alarm text only when the total is strictly above
	 * this.
	 */
	private static final long MIN_SIZE_SHOW_SAVE_FLOW = 1024 * 1024;
	/**
	 * Bytes saved by patch or zip downloads, summed over updates that are not ignored;
	 * mUpdateAppSize counts every app the server returned, ignored ones included.
	 */
	long mSaveSizeTotal = 0;
	int mUpdateAppSize = 0;

	/**
	 * Raised by install and remove messages so a running file check stops early and is rescheduled
	 * with the changed map.
	 */
	boolean mIsNewAppInstallOrUnInstall = false;

	/**
	 * Values are MyInstalledAppInfo; worker threads rebuild and snapshot it while handler messages
	 * edit it.
	 */
	HashMap clientAppsMap = new HashMap();// key:包名

	/**
	 * Common apps with updates from the last successful response; replaceCommonApp adopts these
	 * same objects as its stored list.
	 */
	List updateCommonAppList;

	CommonAppSaveDataManager mCommonAppSaveDataManager = new CommonAppSaveDataManager();

	/**
	 * Normal order is 1, 2, 3, 4, 5, then 6 or 7; 3 repeats when a file check is interrupted, and
	 * 8 and 9 come from install and remove calls.
	 */
	private final static int GET_CLIENTAPPINFO_APP_DONE = 4;
	private final static int GET_CLIENTAPPINFO_APP_START = 3;
	private final static int GET_INFO_FROM_SERVICE_BIGIN = 5;
	private final static int GET_INFO_FROM_SERVICE_DONE = 6;
	private final static int GET_INFO_FROM_SERVICE_FAIL = 7;
	private final static int ADD_INSTALLED_APP_INFO = 8;
	private final static int DEL_INSTALLED_APP_INFO = 9;
	private final static int GET_INSTALLED_APP_START = 1;
	private final static int GET_INSTALLED_APP_DONE = 2;

	private MessageCallback mMessageListener = new MessageCallback() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_INSTALLED_APP_START:// 读取已安装app信息
				if (!mIsRequestingUpdateInfo) {
					mIsRequestingUpdateInfo = true;
					getInstalledApps();
				}
				break;
			case GET_INSTALLED_APP_DONE:
				mStaticHandler.sendEmptyMessageDelayed(GET_CLIENTAPPINFO_APP_START, 0);
				break;
			case GET_CLIENTAPPINFO_APP_START:
				getClientAppInfos();
				break;
			case GET_CLIENTAPPINFO_APP_DONE:
				isFinishGetLocalAppInfo = true;
				// The flag is set before BIGIN is queued so the guard in the BIGIN case passes.
				mStaticHandler.sendEmptyMessageDelayed(GET_INFO_FROM_SERVICE_BIGIN, 0);
				break;
			case GET_INFO_FROM_SERVICE_BIGIN:
				if (isFinishGetLocalAppInfo) {
					getUpdataAppFromServer();
				}
				break;
			case GET_INFO_FROM_SERVICE_DONE:
				if (mObserver != null) {
					mObserver.onServiceResponse(true);
				}
				// Clearing the flag lets the next requestUpdateInfo or install start a fresh run.
				mIsRequestingUpdateInfo = false;
				break;
			case GET_INFO_FROM_SERVICE_FAIL:
				if (mObserver != null) {
					mObserver.onServiceResponse(false);
				}
				mIsRequestingUpdateInfo = false;
				break;
			case ADD_INSTALLED_APP_INFO: {
				// Adds the new package and flags the change so a running file check restarts; if
				// no run is active, starts one when
				// PushUpdateMessageHelper.isAlarmIntervalEnough() returns true and otherwise posts
				// FAIL, which reports false to the observer.
				String pkg = (String) msg.obj;
				MyInstalledAppInfo info = AppManager.getPkgMyAppInfo(CommonUtil.getContext(), pkg);
				if (info != null) {
					synchronized (clientAppsMap) {
						mIsNewAppInstallOrUnInstall = true;
						clientAppsMap.put(info.clientAppInfo.packageName, info);
						if (!mIsRequestingUpdateInfo) {
							if (PushUpdateMessageHelper.isAlarmIntervalEnough()) {
								mStaticHandler.obtainMessage(GET_INSTALLED_APP_START).sendToTarget();
							} else {
								mStaticHandler.obtainMessage(GET_INFO_FROM_SERVICE_FAIL).sendToTarget();
							}
						}
					}
				} else {
					CommonUtil.log("msg", "ADD_INSTALLED_APP_INFO:info == null");
				}
			}
				break;
			case DEL_INSTALLED_APP_INFO: {
				// Removal only edits the map and flags the change; it starts no new query, and
				// getAppUpdateInfo returns null for this package afterwards.
				String pkg = (String) msg.obj;
				synchronized (clientAppsMap) {
					mIsNewAppInstallOrUnInstall = true;
					clientAppsMap.remove(pkg);
				}
				break;
			}

			default:
				break;
			}
		}
	};

	WeakMessageHandler mStaticHandler = new WeakMessageHandler(mMessageListener);

	ReceiveDataFromServerObserver mObserver;

	private static volatile CheckAppUpdateManager mInstance = null;

	private CheckAppUpdateManager() {
	}

	/**
	 * Prefers the patch over the zip. Example: app size 10 MB, patch 2 MB adds 8 MB; with no
	 * smaller patch and a 6 MB zip it adds 4 MB; if neither is smaller, nothing is added.
	 */
	final void addSaveSize(AppInfo update) {
		long clientSize = update.size;
		if (update.patchInfo != null && update.patchInfo.size < clientSize) {
			mSaveSizeTotal += clientSize - update.patchInfo.size;
		} else if (update.zipInfo != null && update.zipInfo.size < clientSize) {
			mSaveSizeTotal += clientSize - update.zipInfo.size;
		}
	}

	/**
	 * Detaches update info from every installed entry while keeping the entries themselves.
	 */
	private void cleanClientUpdateAppInfo() {
		synchronized (clientAppsMap) {
			for (Object key : clientAppsMap.keySet()) {
				MyInstalledAppInfo info = (MyInstalledAppInfo) clientAppsMap.get(key);
				if (info != null) {
					info.setUpdateAppInfoWithoutCache(null);
				}
			}
		}
	}

	/**
	 * Clears only the in-memory data; the common-app JSON in SharedPreferences is kept, and
	 * System.gc is only a request to the runtime.
	 */
	private void cleanData() {
		if (clientAppsMap != null) {
			clientAppsMap.clear();
		}
		if (updateCommonAppList != null) {
			updateCommonAppList.clear();
		}
		mCommonAppSaveDataManager.appNameList.clear();
		System.gc();
		mCommonAppSaveDataManager.hasNewCommonApp = false;
	}

	/**
	 * Walks a copy of the entries taken under the lock, so the slow file reads run unlocked and
	 * map edits during the walk cannot break the iteration.
	 */
	final void getClientAppInfos() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int size;
				int now = 0;
				Iterator entries;
				synchronized (clientAppsMap) {
					size = clientAppsMap.size();
					entries = new ArrayList(clientAppsMap.entrySet()).iterator();
				}
				// 有应用安装或卸载时中断遍历，稍后重新获取
				while (entries.hasNext() && !mIsNewAppInstallOrUnInstall) {
					Map.Entry entry = (Map.Entry) entries.next();
					MyInstalledAppInfo info = (MyInstalledAppInfo) entry.getValue();

					// A scan is interrupted when an app is installed or removed. Example: with 5
					// entries a full walk ends with now at 5 and sends DONE. A stop after 2
					// entries leaves now at 2, below 5, so the scan is rescheduled after 100 ms.
					// An empty map gives now 0, not below 0, so it goes straight to DONE.
					File apkFile = new File(info.installdPath);
					// A readable file gets its gcid from AppInfoPreferenceCache; an unreadable or
					// missing one only gets readable 0 and keeps any earlier gcid.
					if (apkFile.exists() && apkFile.canRead()) {
						String gcid = AppInfoPreferenceCache.getGcidByApkPath(CommonUtil.getContext(), info, info.installdPath);
						info.clientAppInfo.gcid = gcid;
						info.clientAppInfo.readable = 1;
					} else {
						info.clientAppInfo.readable = 0;
					}
					now++;
				}
				// The flag is cleared before rescheduling; otherwise the next pass would stop at
				// once and reschedule forever.
				if (mIsNewAppInstallOrUnInstall) {
					synchronized (clientAppsMap) {
						mIsNewAppInstallOrUnInstall = false;
					}
				}
				if (now < size) {
					mStaticHandler.sendEmptyMessageDelayed(GET_CLIENTAPPINFO_APP_START, 100);
				} else {
					mStaticHandler.sendEmptyMessage(GET_CLIENTAPPINFO_APP_DONE);
				}
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Rebuilds the map from scratch on a low-priority thread; arrSpace entries go in after arrApp
	 * ones, so for a package name found in both the arrSpace entry wins.
	 */
	final void getInstalledApps() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ArrayList<MyInstalledAppInfo> arrApp = new ArrayList<MyInstalledAppInfo>();
				ArrayList<MyInstalledAppInfo> arrSpace = new ArrayList<MyInstalledAppInfo>();
				AppManager.getInstalldAppInfo(CommonUtil.getContext(), arrApp, arrSpace, false);
				synchronized (clientAppsMap) {
					clientAppsMap.clear();
					for (MyInstalledAppInfo info : arrApp) {
						clientAppsMap.put(info.clientAppInfo.packageName, info);
					}
					for (MyInstalledAppInfo info : arrSpace) {
						clientAppsMap.put(info.clientAppInfo.packageName, info);
					}
				}
				mStaticHandler.sendEmptyMessage(GET_INSTALLED_APP_DONE);
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}


	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to threads
	 * that skip the synchronized block.
	 */
	public static CheckAppUpdateManager getInstance() {
		if (null == mInstance) {
			synchronized (CheckAppUpdateManager.class) {
				if (null == mInstance) {
					mInstance = new CheckAppUpdateManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Sends every entry's clientAppInfo, including the gcid and readable values set by the file
	 * check, so it must follow GET_CLIENTAPPINFO_APP_DONE; the map is read here without its lock.
	 */
	final void getUpdataAppFromServer() {
		CommonUtil.log("msg", "getUpdataAppFromServer");
		UpdateAppParams params = new UpdateAppParams();
		for (Object value : clientAppsMap.entrySet()) {
			Map.Entry entry = (Map.Entry) value;
			MyInstalledAppInfo info = (MyInstalledAppInfo) entry.getValue();
			params.apps.add(info.clientAppInfo);
		}
		params.zipInfo = 1;
		params.patchInfo = 1;
		params.fileType = 0;

		new UpdateAppQuery(params, mOnQueryUpdateAppResponseListener).execute();
	}

	UpdateAppListener mOnQueryUpdateAppResponseListener = new UpdateAppListener() {
		@Override
		public void OnResponse(int requestCode, int statusCode, UpdateAppResult response) {
			CommonUtil.log("msg", "getUpdataAppFromServer:OnResponse");
			// Success needs both HTTP 200 and returnCode 0; any other combination posts FAIL.
			if (statusCode == HttpURLConnection.HTTP_OK && response.returnCode == 0) {
				CommonUtil.log("msg", "getUpdataAppFromServer:OnResponse success");
				if (updateCommonAppList == null) {
					updateCommonAppList = new ArrayList<CommonAppSaveData>();
				}
				updateCommonAppList.clear();
				// Totals are reset for each response, so they describe only the latest successful
				// query.
				mSaveSizeTotal = 0;
				mUpdateAppSize = response.apps.size();
				for (AppInfo update : (List<AppInfo>) response.apps) {

					MyInstalledAppInfo info = (MyInstalledAppInfo) clientAppsMap.get(update.packageName);
					if (info != null) {
						// Update info is attached before the ignore check, so ignored apps keep it
						// but stay out of the saved-size total and the common-app list.
						info.setUpdateAppInfoWithoutCache(update);// 将update的新版本信息设置到info里
						if (UpdateAppFilter.shouldIgnoreAppUpdate(CommonUtil.getContext(), info)) {
							// 如果此app应该忽略更新，跳过这次循环
							continue;
						}
						addSaveSize(update);

						// The server's nonzero isCommonApp is passed to CommonAppUtil as a hint,
						// and CommonAppUtil makes the final decision.
						boolean bSaved = update.isCommonApp != 0;
						info.isCommonApp = CommonAppUtil.getInstance().isCommonApp(info.clientAppInfo.packageName, bSaved);
						if (info.isCommonApp) {
							CommonAppSaveData saveData = new CommonAppSaveData(update.packageName, 0, update.title);
							updateCommonAppList.add(saveData);
						}
					}
				}
				// Stored entries are loaded first so replaceCommonApp can carry their alarm
				// counters over to matching new entries.
				mCommonAppSaveDataManager.restoreData();
				mCommonAppSaveDataManager.replaceCommonApp(updateCommonAppList);
				mStaticHandler.sendEmptyMessage(GET_INFO_FROM_SERVICE_DONE);

			} else {
				CommonUtil.log("msg", "getUpdataAppFromServer:OnResponse fail");
				mStaticHandler.sendEmptyMessage(GET_INFO_FROM_SERVICE_FAIL);
			}
		}
	};

	public void addClientInstalledAppInfo(String pkg) {
		mStaticHandler.obtainMessage(ADD_INSTALLED_APP_INFO, pkg).sendToTarget();
	}

	public void cleanUpdateInfo() {
		cleanData();
	}

	@Override
	protected void finalize() throws Throwable {
		cleanData();
		super.finalize();
	}

	/**
	 * Returns null when the package is unknown, has no update, or is already at the update's
	 * version. Example: installed versionCode 12 with update 12 gives null; update 13 is returned.
	 */
	public AppInfo getAppUpdateInfo(String packageName) {
		AppInfo update = null;
		MyInstalledAppInfo info = (MyInstalledAppInfo) clientAppsMap.get(packageName);
		if (info != null) {
			// 获取更新信息
			update = info.getUpdateAppInfo();
			// 若无更新信息，或者已经装了不低于此版本的应用
			if (update == null || info.clientAppInfo == null || update.versionCode <= info.clientAppInfo.versionCode) {
				update = null;
			}
		}
		return update;
	}

	/**
	 * Example: 3 updates saving 2.5 MB give the count text plus the formatted saved size; 3
	 * updates saving 512 KB give the count text only; 0 updates give null.
	 */
	public String getUpdateAppAlarmContent() {
		String value = null;
		if (mUpdateAppSize == 0) {
			return value;
		}
		value = String.valueOf(mUpdateAppSize) + CommonUtil.getString(R.string.alarm_update_app_num);
		if (mSaveSizeTotal > MIN_SIZE_SHOW_SAVE_FLOW) {
			String saveFlow = CommonUtil.formatSize(mSaveSizeTotal);
			value += String.format(CommonUtil.getString(R.string.alarm_update_save_flow), saveFlow);
		}

		return value;
	}

	/**
	 * Uses the name with the lowest alarm counter; with 3 common apps the result is that name, the
	 * currency_et string, "3" and the app_plural string, and with exactly one it is just the name.
	 */
	public String getUpdateAppNameContent() {
		String value = null;
		value = mCommonAppSaveDataManager.getLeastAlarmCommonAppName();
		int commonAppCount = mCommonAppSaveDataManager.getCommonAppCount();
		if (value != null && commonAppCount > 1) {
			value = value + CommonUtil.getString(R.string.currency_et) + String.valueOf(commonAppCount) + CommonUtil.getString(R.string.app_plural);
		}
		return value;
	}

	public boolean hasNewCommonApp() {
		return mCommonAppSaveDataManager.hasNewCommonApp;
	}

	public void removeClientInstalledAppInfo(String pkg) {
		mStaticHandler.obtainMessage(DEL_INSTALLED_APP_INFO, pkg).sendToTarget();
	}

	public void requestUpdateInfo() {
		mStaticHandler.sendEmptyMessageDelayed(GET_INSTALLED_APP_START, 0);
	}

	public void setReceiveDataFromServerObserver(ReceiveDataFromServerObserver observer) {
		mObserver = observer;
	}

	public void updateAlarmTime(String appName) {
		mCommonAppSaveDataManager.updateAlarmTime(appName);
	}

	/**
	 * alarmTime is a counter raised by updateAlarmTime and summed across runs by replaceCommonApp.
	 */
	class CommonAppSaveData {
		String appPackname;
		int    alarmTime;
		String appName;

		public CommonAppSaveData(String appPackname,int delTm,String appName) {
			this.appPackname = appPackname;
			this.alarmTime = delTm;
			this.appName = appName;
		}
	}

	class CommonAppSaveDataManager {
		private final static String TAG = "CommonAppSaveData";
		private static final String APPCOMMONKEY = "common_app";
		List appNameList;
		boolean hasNewCommonApp;

		public CommonAppSaveDataManager() {
			appNameList = new ArrayList();
			hasNewCommonApp = false;
		}

		/**
		 * Appends to the current list; a malformed entry clears the whole list, including entries
		 * that were there before the call.
		 */
		private void toContentList(String contentString){
			try {
				JSONArray array = new JSONArray(contentString);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String pkg = object.getString("name");
					int delTm = object.getInt("time");
					String appName = object.getString("title");
					CommonAppSaveData saveData = new CommonAppSaveData(pkg,delTm,appName);
					appNameList.add(saveData);
				}
			} catch (JSONException e) {
				appNameList.clear();
			}
		}

		/**
		 * Returns null for an empty list or on a JSON error, and saveData then writes nothing, so
		 * the previously stored JSON stays.
		 */
		private String toContentString(){
			String contentStr = null;
			if (appNameList.size() != 0) {
				JSONArray contentArray = new JSONArray();
				try {
					for (int i = 0; i < appNameList.size(); i++) {
						JSONObject childobj = new JSONObject();
						CommonAppSaveData saveData= (CommonAppSaveData) appNameList.get(i);
						childobj.put("name", saveData.appPackname);
						childobj.put("time", saveData.alarmTime);
						childobj.put("title", saveData.appName);
						contentArray.put(childobj);
					}
					contentStr = contentArray.toString();
				} catch (Exception e) {
				}

			}
			return contentStr;
		}

		public int getCommonAppCount(){
			return appNameList.size();
		}

		/**
		 * Strict greater-than keeps the earliest entry on ties; returns null when the list is
		 * empty.
		 */
		public String getLeastAlarmCommonAppName() {
			String appname = null;// APP的应用名
			if (appNameList.size() != 0) {
				CommonAppSaveData saveData = (CommonAppSaveData) appNameList.get(0);
				for (int i = 1; i < appNameList.size(); i++) {
					CommonAppSaveData saveData2 = (CommonAppSaveData) appNameList.get(i);
					if (saveData.alarmTime > saveData2.alarmTime) {
						saveData = saveData2;
					}
				}
				appname = saveData.appName;
			}
			return appname;
		}

		/**
		 * A new entry whose package was already stored takes over the old counter. Example: stored
		 * {A:2} and new {A:0, B:0} give A 2 and set hasNewCommonApp for B. The stored list is then
		 * replaced, so packages missing from the new response are dropped.
		 */
		public void replaceCommonApp(List updateAppList){
			for (int i=0; i<updateAppList.size(); i++){
				CommonAppSaveData saveData = (CommonAppSaveData)updateAppList.get(i);
				boolean found = true;
				for (int j=0; j< appNameList.size(); j++){
					CommonAppSaveData oldSaveData = (CommonAppSaveData)appNameList.get(j);
					if (saveData.appPackname.equals(oldSaveData.appPackname)){
						saveData.alarmTime += oldSaveData.alarmTime;
						found = false;
						break;
					}
				}
				// found stays true only when no stored entry matched; the flag is only ever set
				// here and is reset only by cleanData.
				if (found){
					hasNewCommonApp = true;
				}
			}


			appNameList.clear();
			appNameList.addAll(updateAppList);
			saveData();
		}

		/**
		 * A missing key leaves the list unchanged; otherwise the stored entries are appended to
		 * it.
		 */
		public void restoreData(){
			SharedPreferences preferences = CommonUtil.getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
			String copyListString = preferences.getString(APPCOMMONKEY, null);
			if(copyListString != null){
				toContentList(copyListString);
			}
		}

		/**
		 * editor.clear wipes every key in this preference file before writing the single JSON key,
		 * and commit writes synchronously.
		 */
		public void saveData(){
			String contentString = toContentString();
			if (contentString !=null) {
				SharedPreferences preferences = CommonUtil.getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				editor.putString(APPCOMMONKEY, contentString);
				editor.commit();
			}
		}

		/**
		 * Matches by prefix, so text like "Maps" followed by the plural suffix from
		 * getUpdateAppNameContent raises the counter for "Maps"; only the first match counts, and
		 * the list is saved right away.
		 */
		public void updateAlarmTime(String appName){
			if ((appNameList == null)||(appNameList.size() == 0)) {
				return;
			}
			for(int i=0;i<appNameList.size();i++){
				CommonAppSaveData saveData= (CommonAppSaveData) appNameList.get(i);
				if (appName.startsWith(saveData.appName)) {
					saveData.alarmTime += 1;
					break;
				}
			}
			saveData();
		}
	}

	/**
	 * onServiceResponse receives true after GET_INFO_FROM_SERVICE_DONE and false after
	 * GET_INFO_FROM_SERVICE_FAIL.
	 */
	public interface ReceiveDataFromServerObserver {

		public void onServiceResponse(boolean hasData);

		public void onLocalDataReady();
	}

}
