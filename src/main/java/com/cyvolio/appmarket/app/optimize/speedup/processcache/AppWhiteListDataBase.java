/*
 * Gives read and delete access to the whitelist_app table in the database file at the path that
 * MobileOptimizeDBUtil.getNewDbFilePath(1) returns. createInstance builds the shared instance and
 * destoryInstance tears it down; getInstatnce returns null before the first call and after the
 * second. The query methods are synchronized on the instance and each first checks isDbValid. They
 * return null or do nothing when the file could not be opened or its path no longer passes
 * CommonUtil.isPathValid.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.appmarket.app.optimize.MobileOptimizeDBUtil;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;

public class AppWhiteListDataBase {
	private static final String TAG = "AppWhiteListDataBase";
	private static final String DATABASE_NAME = "AppResidueDataBase";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "whitelist_app";

	private static final String FIELD_NAME_ID = "seqid";
	private static final String FIELD_NAME_APP_PACKAGE_NAME = "packagename";
	private static final String FIELD_NAME_APP_VERSION_NAME = "versionName";
	private static final String FIELD_NAME_APP_VERSION_CODE = "versionCode";

	private Context mContext;
	private SQLiteDatabase mDB;

	private static AppWhiteListDataBase mInstatnce = null;

	/**
	 * Any failure while opening leaves mDB null, which turns every later query into a no-op
	 * instead of an error.
	 */
	private AppWhiteListDataBase(Context context) {

		mContext = context;

		try {
			String dbPath = MobileOptimizeDBUtil.getInstance().getNewDbFilePath(1);
			// 数据库路径无效时不打开数据库
			if (!CommonUtil.isPathValid(dbPath)) {
				mDB = null;
			} else {
				CommonUtil.log(TAG, "dbPath = " + dbPath);
				mDB = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mDB = null;
		}
	}

	public static void createInstance(Context context) {
		synchronized (AppWhiteListDataBase.class) {
			if (mInstatnce == null) {
				mInstatnce = new AppWhiteListDataBase(context);
			}
		}
	}

	public static void destoryInstance() {
		synchronized (AppWhiteListDataBase.class) {
			if (mInstatnce != null) {
				// Taking the instance lock waits for a running query to finish before the
				// connection is closed.
				synchronized (mInstatnce) {
					if (mInstatnce.mDB != null) {
						mInstatnce.mDB.close();
						mInstatnce.mDB = null;
					}
				}
				mInstatnce = null;
			}
		}
	}

	public static AppWhiteListDataBase getInstatnce() {
		return mInstatnce;
	}

	private boolean isDbValid() {
		// Rechecks the open database's path on each call, not only at open time.
		return mDB == null ? false : CommonUtil.isPathValid(mDB.getPath());
	}

	public synchronized ArrayList queryAllRecord() {

		ArrayList list = null;

		if (isDbValid()) {
			// Columns are read by index 0 to 3, which relies on the table's columns being ordered
			// seqid, package name, version name, version code.
			String sql = String.format("select * from %s", TABLE_NAME);
			Cursor cursor = mDB.rawQuery(sql, null);
			// Returns null when the database is unusable and an empty list when the table has no
			// rows.
			if (cursor != null) {
				list = new ArrayList();
				while (cursor.moveToNext()) {
					Record record = new Record();
					record.id = cursor.getInt(0);
					record.appPackageName = cursor.getString(1);
					record.versionName = cursor.getString(2);
					record.versionCode = cursor.getInt(3);

					list.add(record);
				}

				cursor.close();
			}
		}

		return list;
	}

	public synchronized Record queryRecordByPackageName(String packageName) {

		Record record = null;

		if (isDbValid()) {
			String sql = String.format("select * from %s where %s = ? order by %s desc", TABLE_NAME,
					FIELD_NAME_APP_PACKAGE_NAME, FIELD_NAME_ID);
			// 包名为空时不绑定参数，未绑定的参数按 NULL 处理
			String[] args = packageName == null ? null : new String[] { packageName };
			Cursor cursor = mDB.rawQuery(sql, args);
			if (cursor != null) {
				record = new Record();

				// Each row overwrites the same Record, and rows arrive in descending seqid, so the
				// row with the lowest seqid is what remains; with no matching row, an empty Record
				// (id 0, null names) is returned, not null.
				while (cursor.moveToNext()) {
					record.id = cursor.getInt(0);
					record.appPackageName = cursor.getString(1);
					record.versionName = cursor.getString(2);
					record.versionCode = cursor.getInt(3);
				}

				cursor.close();
			}

		}

		return record;
	}

	public synchronized void deleteRecord(String id) {

		if (isDbValid()) {
			// The argument is matched against the package name column, so every row for that
			// package is removed.
			String sql = String.format("delete from %s where %s = ?", TABLE_NAME, FIELD_NAME_APP_PACKAGE_NAME);
			mDB.execSQL(sql, new Object[] { id });
		}
	}

	public class Record {

		public int id;
		public String appPackageName;
		public String versionName;
		public int versionCode;

	}

}
