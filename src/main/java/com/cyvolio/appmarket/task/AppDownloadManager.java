/*
 * Answers app-download questions by scanning the app-type records held by DownloadRecordHelper, so
 * DownloadRecordHelper.init must run before any lookup. The manager itself is a lazily built
 * singleton. getInstance returns null until init has been called, and later init calls keep the
 * first context.
 */
package com.cyvolio.appmarket.task;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用下载管理者，基本涉及到AppInfo信息的，都集中在这里处理
 */
public class AppDownloadManager {
	private static AppDownloadManager instance;
	
	private Context context;
	
	private AppDownloadManager(Context context) {
		this.context = context;
	}
	
	public static AppDownloadManager getInstance() {
		return instance;
	}
	
	public static void init(Context context) {
		if (instance == null) {
			instance = new AppDownloadManager(context);
		}
	}
	
	public AppDownloadRecord getAppRecord(int taskId) {
		AppDownloadRecord appRecord = null;
		// Returns null both for unknown task IDs and for records of another type, such as music.
		DownloadRecordItem item = DownloadRecordHelper.getInstance().getRecord(taskId);
		if (item != null && item.type.equals("app")) {
			appRecord = (AppDownloadRecord) item;
		}
		return appRecord;
	}
	
	/**
	 * 用应用packageName查找任务ID
	 */
	public List getTaskIdsByPackage(String packageName) {
		List<Integer> taskIds = new ArrayList<Integer>();
		SparseArray appRecords = DownloadRecordHelper.getInstance().getRecordsByType("app");
		// SparseArray keeps its keys sorted, so IDs come back in ascending order. Package names
		// match case-sensitively, and an empty list means no match.
		for (int i = 0; i < appRecords.size(); i++) {
			AppDownloadRecord appRecord = (AppDownloadRecord) appRecords.valueAt(i);
			if (appRecord.appInfo.packageName.equals(packageName)) {
				taskIds.add(appRecords.keyAt(i));
			}
		}
		return taskIds;
	}
	
	public boolean containsPackageVersion(String packageName, int versionCode) {
		boolean contains = false;
		SparseArray appRecords = DownloadRecordHelper.getInstance().getRecordsByType("app");
		for (int i = 0; i < appRecords.size(); i++) {
			AppDownloadRecord appRecord = (AppDownloadRecord) appRecords.valueAt(i);
			if (appRecord.appInfo.packageName.equals(packageName) && appRecord.appInfo.versionCode == versionCode) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	public AppDownloadRecord findAppRecord(String packageName, int versionCode) {
		SparseArray appRecords = DownloadRecordHelper.getInstance().getRecordsByType("app");
		// Scanning from the end returns the highest matching task ID; with tasks 3 and 7 for the
		// same package and version, 7 is returned.
		for (int i = appRecords.size() - 1; i >= 0; i--) {
			AppDownloadRecord appRecord = (AppDownloadRecord) appRecords.valueAt(i);
			if (appRecord.appInfo.packageName.equals(packageName) 
					&& appRecord.appInfo.versionCode == versionCode) {
				return appRecord;
			}
		}
		return null;
	}
}
