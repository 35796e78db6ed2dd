/*
 * Copies download tasks saved in the local SQLite table into the in-memory DownloadRecordHelper
 * registry. Each stored row becomes an AppDownloadRecord under the same task id. The table is then
 * emptied, so a second call finds nothing to restore.
 */
package com.cyvolio.appmarket.downloadcache;

import android.util.SparseArray;

import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.util.CommonUtil;

public class DownloadCacheLoader {
	
	public static void restoreDownloads() {
		DownloadDbHelper dbHelper = new DownloadDbHelper(CommonUtil.getContext());	
		
		SparseArray downloadList = dbHelper.loadAll();
		if (downloadList != null && downloadList.size() > 0) {
			int size = downloadList.size();
			for (int i = 0; i < size; i++) {
				int taskId = downloadList.keyAt(i);
				DownloadRecord downloadRecord = (DownloadRecord) downloadList.valueAt(i);
				AppDownloadRecord appRecord = new AppDownloadRecord();
				appRecord.type = "app";
				appRecord.appInfo = downloadRecord.appInfo;
				appRecord.createNet = downloadRecord.createNet;
				appRecord.stopType = downloadRecord.stopType;
				appRecord.downloadType = downloadRecord.downloadType;
				appRecord.verifyStatus = downloadRecord.verifyStatus;
			
				DownloadRecordHelper.getInstance().putRecord(taskId, appRecord);
			}
			// Rows are deleted only after all of them have been put into the registry. The helper
			// is closed on both branches so the database handle is released.
			dbHelper.clearAll();
			dbHelper.close();
			
		} else {
			dbHelper.close();
		}		
	}

}
