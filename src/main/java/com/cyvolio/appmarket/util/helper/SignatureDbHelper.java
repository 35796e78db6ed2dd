/*
 * SQLite store of signature strings keyed by archive path in table appSignature, with an
 * autoincrement id; SignatureManager uses it to remember archive signatures. Access is
 * synchronized per helper instance. The writable database is opened eagerly in the constructor.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class SignatureDbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase db;

	private Context context;

	public SignatureDbHelper(Context context) {
		super(context, "AppSignatureDB", null, 1);
		this.db = getWritableDatabase();
		this.context = context;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or no database is open.
	 */
	public synchronized long insertSignature(String appPath, String signature) {
		long insert = -1L;
		if (this.db != null) {
			ContentValues values = new ContentValues();
			values.put("appPath", appPath);
			values.put("signature", signature);
			insert = this.db.insert("appSignature", null, values);
		}
		return insert;
	}

	/**
	 * Reads the newest row for the path (highest id, limit 0,1) and maps columns 0 to 2 in the
	 * order of the create statement; null when no row matches. Locale.ROOT keeps the %d values as
	 * ASCII digits.
	 */
	public synchronized SignatureRecord querySignature(String appPath) {
		SignatureRecord record = null;
		if (this.db != null) {
			String query = String.format(Locale.ROOT, "select * from %s where %s = ? order by %s desc limit %d, %d",
					new Object[] { "appSignature", "appPath", "id", Integer.valueOf(0), Integer.valueOf(1) });
			Cursor cursor = this.db.rawQuery(query, new String[] { appPath });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					record = new SignatureRecord(this);
					record.id = cursor.getInt(0);
					record.appPath = cursor.getString(1);
					record.signature = cursor.getString(2);
				}
				cursor.close();
			}
		}
		return record;
	}

	/**
	 * Deletes every row for the path before inserting, so one row per path remains.
	 */
	public synchronized long replaceSignature(String appPath, String signature) {
		long insertSignature = -1L;
		if (this.db != null) {
			deleteSignature(appPath);
			insertSignature = insertSignature(appPath, signature);
		}
		return insertSignature;
	}

	public synchronized void deleteSignature(String paramString) {
		if (this.db != null) {
			this.db.execSQL(String.format("delete from %s where %s = ?",
					new Object[] { "appSignature", "appPath" }), new Object[] { paramString });
		}
	}

	@Override
	public void close() {
		if (this.db != null) {
			this.db.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists appSignature ( id integer primary key autoincrement, appPath text, signature text  ) ");
	}

	/**
	 * Any version change drops all stored signatures.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists appSignature");
		onCreate(db);
	}
}
