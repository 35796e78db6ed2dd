/*
 * In-memory index of download records backed by DownloadRecordDatabase. recordsById holds every
 * cached item keyed by task ID, while appRecords and musicRecords hold the same objects split by
 * type. Writes go to the database first and then to the caches, all under one lock. Items are kept
 * decoded, with their serialised infoData cleared after each save or load. getInstance returns
 * null until init has run, and reloadAll fills the caches from storage.
 */
package com.cyvolio.appmarket.task;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 下载记录表记录
 */
public class DownloadRecordHelper {
	
	private static volatile DownloadRecordHelper instance = null;
	
	/** 原始缓存列表以及数据库 */
	private SparseArray recordsById = new SparseArray();
	private SparseArray appRecords = new SparseArray();
	private SparseArray musicRecords = new SparseArray();
	
	private Object lock = new Object();
	
	private Context context;
	private DownloadRecordDatabase database;
	
	private DownloadRecordHelper(Context context) {
		this.context = context;
		database = new DownloadRecordDatabase(this.context);
	}
	
	public static DownloadRecordHelper getInstance() {
		return instance;
	}
	
	public static void init(Context context) {
		if (instance == null) {
			synchronized ("DownloadRecordHelper") {
				if (instance == null) {
					instance = new DownloadRecordHelper(context);
				}
			}
		}
	}
	
	/**
	 * Returns the live type cache itself, not a copy, and null for any type other than "app" or
	 * "music".
	 */
	public SparseArray getRecordsByType(String type) {
		if (type.equals("app")) {
			return appRecords;
		}
		else if (type.equals("music")) {
			return musicRecords;
		}
		return null;
	}
	
	public DownloadRecordItem getRecord(int taskId) {
		DownloadRecordItem item = null;
		synchronized (lock) {
			item = (DownloadRecordItem) recordsById.get(taskId);
		}
		return item;
	}
	
	/**
	 * Like setStopType and setVerifyStatus, this changes the cached item in place and re-saves all
	 * of its fields; unknown task IDs are ignored.
	 */
	public void setCreateNet(int taskId, int createNet) {
		DownloadRecordItem item = DownloadRecordHelper.getInstance().getRecord(taskId);
		if (item != null) {
			item.createNet = createNet;
			DownloadRecordHelper.getInstance().updateRecord(taskId, item);
		}		
	}
	
	public void setStopType(int taskId, int stopType) {
		DownloadRecordItem item = DownloadRecordHelper.getInstance().getRecord(taskId);
		if (item != null) {
			item.stopType = stopType;
			DownloadRecordHelper.getInstance().updateRecord(taskId, item);
		}
	}
	
	public void setVerifyStatus(int taskId, int verifyStatus) {
		DownloadRecordItem item = DownloadRecordHelper.getInstance().getRecord(taskId);
		if (item != null) {
			item.verifyStatus = verifyStatus;
			DownloadRecordHelper.getInstance().updateRecord(taskId, item);
		}
	}
	
	public void putRecord(int taskId, DownloadRecordItem item) {
		synchronized (lock) {
			// Encoding must come before the insert because the table stores infoData, and
			// clearData afterwards drops that string. Reusing a task ID adds another table row,
			// while the caches keep only the newest item.
			item.encode();
			database.insertRecord(taskId, item.type, item.infoData, item.createNet, item.stopType, item.verifyStatus);
			item.clearData();
			recordsById.put(taskId, item);
			if (item.type.equals("app")) {
				appRecords.put(taskId, item);
			}
			else if (item.type.equals("music")) {
				musicRecords.put(taskId, item);
			}
		}
	}
	
	public void updateRecord(int taskId, DownloadRecordItem item) {
		synchronized (lock) {
			// Follows the same sequence as putRecord but updates existing rows, so nothing is
			// written to the table when the task ID was never inserted.
			item.encode();
			database.updateRecord(taskId, item.type, item.infoData, item.createNet, item.stopType, item.verifyStatus);
			item.clearData();
			recordsById.put(taskId, item);
			if (item.type.equals("app")) {
				appRecords.put(taskId, item);
			}
			else if (item.type.equals("music")) {
				musicRecords.put(taskId, item);
			}
		}
	}
	
	public int findTaskIdByUrl(String url) {
		synchronized (lock) {
			// Scans from the highest task ID down, so with matches at IDs 4 and 9, 9 is returned;
			// -1 means no match.
			for (int i = recordsById.size() - 1; i >= 0; i--) {
				DownloadRecordItem item = (DownloadRecordItem) recordsById.valueAt(i);
				if (item.matchesUrl(url)) {
					return recordsById.keyAt(i);
				}
			}
		}
		return -1;
	}
	
	// 读取下载记录，根据type分别解析
	public void reloadAll() {
		synchronized (lock) {
			recordsById.clear();
			appRecords.clear();
			musicRecords.clear();
			ArrayList<DownloadRecordRow> rows = database.loadAllRecords();
			if (rows == null || rows.size() <= 0) {
				return; // 当前数据为空
			}
			
			// A row stays in the table but is left out of the caches when its decode yields no
			// info object or its type is neither app nor music. A later row with the same task ID
			// replaces an earlier one.
			for (DownloadRecordRow row : rows) {
				if (row.type.equals("app")) {
					AppDownloadRecord item = new AppDownloadRecord();
					item.type = row.type;
					item.infoData = row.infoData;
					item.createNet = row.createNet;
					item.stopType = row.stopType;
					item.verifyStatus = row.verifyStatus;
					item.decode();
					item.clearData();
					if (item.appInfo != null) {
						recordsById.put(row.taskId, item);
						appRecords.put(row.taskId, item);
					}
				}
				else if (row.type.equals("music")) {
					MusicDownloadRecord item = new MusicDownloadRecord();
					item.type = row.type;
					item.infoData = row.infoData;
					item.createNet = row.createNet;
					item.stopType = row.stopType;
					item.verifyStatus = row.verifyStatus;
					item.decode();
					item.clearData();
					if (item.musicInfo != null) {
						recordsById.put(row.taskId, item);
						musicRecords.put(row.taskId, item);
					}
				}
			}
		}
	}
	
	public void removeRecord(int taskId) {
		synchronized (lock) {
			// The ID is cleared from all three caches, since the record's type is not consulted
			// here.
			database.deleteRecord(taskId);
			recordsById.remove(taskId);
			appRecords.remove(taskId);
			musicRecords.remove(taskId);
		}
	}
}
