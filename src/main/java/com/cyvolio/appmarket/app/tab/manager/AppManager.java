/*
 * Keeps one shared instance that listens for this app's own install and uninstall broadcasts and
 * passes each one to registered observers. After an install it can delete the downloaded APK and
 * its download tasks on a worker thread. Static helpers read installed packages through
 * PackageManager into MyInstalledAppInfo objects, either one package by name or all packages split
 * into user and system lists. Creating the instance registers the receiver on the application
 * context. destroy unregisters it, clears the observers and drops the instance, so the next
 * getInstance builds and registers a fresh one.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.tab.download.DownloadNotificationManager;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppManager {
	/**
	 * These are custom action strings, not the platform's package broadcasts. The receiver only
	 * hears intents sent with exactly these actions, which carry "package" and "versionCode"
	 * extras.
	 */
	public static final String ACTION_INSTALL = "COM_XUNLEI_ACTION_INSTALL";
	public static final String ACTION_UNINSTALL = "COM_XUNLEI_ACTION_UNINSTALL";

	private static final String TAG = "AppManager";

	/**
	 * volatile pairs with the synchronized block in getInstance, so a thread reading the field
	 * after creation sees a fully built instance.
	 */
	private static volatile AppManager sInstance = null;
	private PackageInstallUninstallReceiver mInstallUninstalReceriver;
	/**
	 * Holds OnInstalledPackageChanged listeners. The contains check in add keeps each listener (by
	 * equals) at most once, and the receiver iterates the list on every broadcast.
	 */
	List mInstalledPackageChangedListeners = new ArrayList();
	/**
	 * Lets destroy call unregisterReceiver only after a registration, because Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered.
	 */
	private boolean isRegister = false;

	private AppManager() {
		registerReceiver();
	}

	/**
	 * Deletes the files of the download whose record matches the package name and the currently
	 * installed versionCode. It returns silently at the first missing piece: package not
	 * installed, no record, no URL, no task, or no path or name.
	 */
	final void deleteApkPackage(Context context, String pkgname) {
		if (context == null || pkgname == null) {
			return;
		}
		MyInstalledAppInfo myAppInfo = getPkgMyAppInfo(context, pkgname);
		if (myAppInfo == null) {
			return;
		}
		AppDownloadRecord record = AppDownloadManager.getInstance()
				.findAppRecord(pkgname, myAppInfo.clientAppInfo.versionCode);
		if (record == null || record.appInfo == null
				|| record.appInfo.fileUrl == null) {
			return;
		}
		TaskInfo task = DownloadServiceHelper.getInstance(context)
				.queryTaskState(record.appInfo.fileUrl);
		if (task == null || task.mFilePath == null || task.mFileName == null) {
			return;
		}
		// Cancels the finished-download notification only when it belongs to this package, so
		// another package's notification stays visible.
		if (DownloadServiceHelper.latestPackageName != null
				&& DownloadServiceHelper.latestPackageName.equals(pkgname)) {
			((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(DownloadServiceHelper.SINGLE_DOWNLOAD_FINISH);
		}
		// The APK path is a plain string join, so it resolves inside the download folder only when
		// mFilePath already ends with a separator.
		String apkname = task.mFilePath
				+ task.mFileName;
		File apkfile = new File(apkname);
		if (apkfile.exists()) {
			apkfile.delete();
		}
		// A second file, named by task.getFilePath(), is removed too. Each delete runs only if its
		// file exists, and the result of delete is ignored.
		String infoName = task.getFilePath();
		File infofile = new File(infoName);
		if (infofile.exists()) {
			infofile.delete();
		}
	}
	
	/**
	 * Calls deleteApkPackage first, so the files may already be gone even when a later check stops
	 * task removal. Example: a broadcast with versionCode 12 whose first task record holds 13
	 * deletes the files of the installed version but keeps the tasks.
	 */
	final void deleteApkTaskInfo(Context context, String pkgname, int versionCode) {
		deleteApkPackage(context,pkgname);
		if (context == null || pkgname == null) {
			return;
		}
		List tasks = AppDownloadManager.getInstance().getTaskIdsByPackage(
				pkgname);
		if (tasks == null || tasks.size() <= 0) {
			return;
		}

		// Only the first task id is checked for version and used for the pending-notification
		// removal. deleteTasks still receives the whole list.
		int taskid = (Integer) tasks.get(0);
		AppDownloadRecord record = AppDownloadManager.getInstance()
				.getAppRecord(taskid);
		if (record == null || record.appInfo == null) {
			return;
		}
		// 不为最新版本时，不做删除处理
		int latestVerionCode = record.appInfo.versionCode;
		if (latestVerionCode != versionCode) {
			return;
		}

		DownloadServiceHelper.getInstance(context).deleteTasks(tasks, true,
				null);
		DownloadNotificationManager.getInstance().removePendingTask(taskid);

	}

	/**
	 * Returns the installed APK's sourceDir, or null when the package is not installed.
	 */
	public static String getAppApkPath(Context context, String pkgName) {
		String path = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(pkgName, 0);
			if (info == null) {
				return path;
			}
			path = info.applicationInfo.sourceDir;
			return path;
		} catch (PackageManager.NameNotFoundException e) {
			return path;
		}
	}

	public static void getInstalldAppInfo(Context context, List userAppInfoList,
			List systemAppInfoList) {
		getInstalldAppInfo(context, userAppInfoList, systemAppInfoList, true);
	}

	/**
	 * Clears both caller-owned lists and then refills them. It skips this app's own package, any
	 * package whose publicSourceDir file is missing, and any app whose cached label is empty. The
	 * three-argument overload passes true for getLabel.
	 */
	public static void getInstalldAppInfo(Context context , List userAppInfoList,
			List systemAppInfoList, boolean getLabel) {
		final long start = System.currentTimeMillis();
		systemAppInfoList.clear();
		userAppInfoList.clear();
		PackageManager pm = context.getPackageManager();
		List localList = pm.getInstalledPackages(0);
		CommonUtil.log(TAG, "getInstalldAppInfo, flag 1 use time : " + (System.currentTimeMillis() - start));

		String myPackageName = context.getPackageName();
		for (PackageInfo info : (List<PackageInfo>) localList) {
			CommonUtil.log(TAG, "packageName:" + info.packageName + "  versionCode:" + info.versionCode + "  versionName:" +info.versionName);
			if (false == info.packageName.equals(myPackageName)) {
				String sourceDir = info.applicationInfo.publicSourceDir;
				File apkPath = new File(sourceDir);
				if (apkPath.exists()) {
					// 系统应用只有在不属于系统框架且未被过滤时才展示
					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 
							|| sourceDir.startsWith("/system/framework") == false 
							&& PackageHelper.isFilteredSystemPackage(info.packageName) == false) {
						MyInstalledAppInfo appinfo = new MyInstalledAppInfo();
						appinfo.installdPath = sourceDir;
						appinfo.clientAppInfo.packageName = info.packageName;
						appinfo.clientAppInfo.versionName = info.versionName;
						if (appinfo.clientAppInfo.versionName == null)
							appinfo.clientAppInfo.versionName = "";
						appinfo.clientAppInfo.versionCode = info.versionCode;
						//sdk>8 时用新的字段获取安装apk的最新时间
						if (android.os.Build.VERSION.SDK_INT > 8) {
							appinfo.lastUpdateTime = info.lastUpdateTime;
						} else {
							appinfo.lastUpdateTime = apkPath.lastModified();
						}
						// apkSize is set only for a readable, non-empty file. Otherwise it keeps
						// its default and readable becomes 0.
						if (apkPath.canRead() && apkPath.length() > 0) {
							appinfo.clientAppInfo.readable = 1;
							appinfo.apkSize = apkPath.length();
						} else {
							appinfo.clientAppInfo.readable = 0;
							CommonUtil.log(TAG, "can not read apk");
						}
						
						String labelName = AppInfoPreferenceCache.getLabelByApplicationInfo(context, appinfo, info.applicationInfo);
						if (!labelName.equals("")) {
							appinfo.setAppName(labelName, getLabel);
							// The user/system split uses PackageHelper.isSystemApp, a separate
							// test from the FLAG_SYSTEM filter above.
							if (PackageHelper.isSystemApp(info)) {
								appinfo.isSystemApp = true;
								systemAppInfoList.add(appinfo);						
							} else {
								appinfo.isSystemApp = false;
								userAppInfoList.add(appinfo);
							}
						}
					}
				} 
			}
		}

		CommonUtil.log(TAG, "getInstalldAppInfo, sys=" + systemAppInfoList.size() + ", user=" + userAppInfoList.size());
		CommonUtil.log(TAG, "getInstalldAppInfo, flag 2 use time : " + (System.currentTimeMillis() - start));
	}

	/**
	 * Takes the class lock on every call. The first call runs the constructor, which registers the
	 * receiver through the application singleton, so that singleton must already exist.
	 */
	public static AppManager getInstance() {
		synchronized (AppManager.class) {
			if (sInstance == null) {
				sInstance = new AppManager();
			}
		}
		return sInstance;
	}

	/**
	 * Returns null when the package is not installed. Unlike the list loader, it keeps an empty
	 * label, skips the file-existence check, and also computes the gcid of the installed APK.
	 */
	public static MyInstalledAppInfo getPkgMyAppInfo(Context context,
			String pkgname) {
		MyInstalledAppInfo myAppInfo = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = pm.getPackageInfo(pkgname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return myAppInfo;
		}
		myAppInfo = new MyInstalledAppInfo();
		myAppInfo.clientAppInfo.packageName = pkgInfo.packageName;
		String sourceDir = pkgInfo.applicationInfo.sourceDir;
		myAppInfo.installdPath = sourceDir;
		File apkPath = new File(sourceDir);
		myAppInfo.apkSize = apkPath.length();
		myAppInfo.clientAppInfo.versionName = pkgInfo.versionName;
		if (myAppInfo.clientAppInfo.versionName == null)
			myAppInfo.clientAppInfo.versionName = "";
		myAppInfo.clientAppInfo.versionCode = pkgInfo.versionCode;
		myAppInfo.clientAppInfo.readable = (apkPath.canRead()) ? 1 : 0;
		myAppInfo.clientAppInfo.gcid = DownloadService.calFileGcid(sourceDir);
		String labelName = AppInfoPreferenceCache.getLabelByApplicationInfo(context, myAppInfo, pkgInfo.applicationInfo);
		myAppInfo.setAppName(labelName);

		if (PackageHelper.isSystemApp(pkgInfo)) {
			myAppInfo.isSystemApp = true;
		} else {
			myAppInfo.isSystemApp = false;
		}
		if (android.os.Build.VERSION.SDK_INT > 8) {
			myAppInfo.lastUpdateTime = pkgInfo.lastUpdateTime;
		} else {
			myAppInfo.lastUpdateTime = apkPath.lastModified();
		}
		return myAppInfo;
	}

	/**
	 * Leaves the icon unchanged when the package is no longer installed.
	 */
	public static void loadAppIcon(Context context, MyInstalledAppInfo myAppInfo) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = pm.getPackageInfo(myAppInfo.clientAppInfo.packageName, 0);
			if (pkgInfo == null) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		myAppInfo.setAppIcon(pkgInfo.applicationInfo.loadIcon(pm));
	}

	/**
	 * Registers on the application context rather than an Activity, so the receiver lives until
	 * destroy.
	 */
	private void registerReceiver() {
		// 注册安装与卸载事件监听
		mInstallUninstalReceriver = new PackageInstallUninstallReceiver();
		IntentFilter filter = new IntentFilter(ACTION_INSTALL);
		filter.addAction(ACTION_UNINSTALL);
		XLMarketApplication.getInstance().getApplicationContext()
				.registerReceiver(mInstallUninstalReceriver, filter);
		isRegister = true;
	}

	public void addInstalledPackageChangedObserver(
			OnInstalledPackageChanged listener) {
		if (!mInstalledPackageChangedListeners.contains(listener)) {
			mInstalledPackageChangedListeners.add(listener);
		}
	}

	/**
	 * Clears observers first, so a broadcast arriving before unregistering reaches no one. Nulling
	 * sInstance lets getInstance build a new instance that registers again.
	 */
	public void destroy() {
		mInstalledPackageChangedListeners.clear();
		if (isRegister) {
			XLMarketApplication.getInstance().getApplicationContext()
					.unregisterReceiver(mInstallUninstalReceriver);
		}
		isRegister = false;
		sInstance = null;
	}

	public void removeInstalledPackageChangedObserver(
			OnInstalledPackageChanged listener) {
		if (mInstalledPackageChangedListeners.contains(listener)) {
			mInstalledPackageChangedListeners.remove(listener);
		}
	}

	/**
	 * Non-static inner class, so run calls the deletion methods on the owning AppManager. Any type
	 * other than the two constants does nothing.
	 */
	public class DeleteApkPackageThread extends Thread {
		public static final int DELETE_APK_PACKAGE = 0;
		public static final int DELETE_APK_TASKINFO = 1;
		private int type = DELETE_APK_PACKAGE; // 删除类型
		private Context context = null;
		private String pkgName = null;
		private int versionCode = 0;  //最新的apk版本号

		public DeleteApkPackageThread(Context context, String pkgName,
				int versionCode,int type) {
			super();
			this.context = context;
			this.pkgName = pkgName;
			this.type = type;
			this.versionCode = versionCode;
		}

		/**
		 * Clearing these before the thread runs makes either deletion path return at its null
		 * checks.
		 */
		public void destroy() {
			context = null;
			pkgName = null;
		}

		@Override
		public void run() {
			if(type == DELETE_APK_PACKAGE){
			    AppManager.this.deleteApkPackage(context, pkgName);
			}else if(type == DELETE_APK_TASKINFO){
				AppManager.this.deleteApkTaskInfo(context, pkgName, versionCode);
			}
			super.run();
		}
	}

	/**
	 * 包安装, 卸载的监听器
	 */
	public interface OnInstalledPackageChanged {
		public void onInstalledPackageChanged(Intent intent);
	}

	class PackageInstallUninstallReceiver extends BroadcastReceiver {

		PackageInstallUninstallReceiver() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every observer is notified for both actions before the install-specific handling, on
			// the thread that delivers the broadcast.
			Iterator observers = mInstalledPackageChangedListeners.iterator();
			while (observers.hasNext()) {
				OnInstalledPackageChanged listener = (OnInstalledPackageChanged) observers.next();
				listener.onInstalledPackageChanged(intent);
			}
			String action = intent.getAction();
			String pkgName = intent.getStringExtra("package");
			// A missing extra gives 0, which must then equal the first record's versionCode before
			// any tasks are deleted.
			int versionCode = intent.getIntExtra("versionCode", 0);
			if (action.equals(AppManager.ACTION_INSTALL)) {
				SettingController setting = SettingController.getInstance();
				// Deletion happens only when the user setting is on, and the file and task work
				// runs on a new thread instead of inside onReceive.
				if (setting.getDeleteApkOnInstall(context)) {
					DeleteApkPackageThread thread = new DeleteApkPackageThread(
							context, pkgName, versionCode,
							DeleteApkPackageThread.DELETE_APK_TASKINFO);
					thread.start();
				}
			}
		}
	}
}
