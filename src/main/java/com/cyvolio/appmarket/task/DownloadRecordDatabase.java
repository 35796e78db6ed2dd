/*
 * SQLite store for download records in a single table, DownloadRecordTbl. Each row holds a task
 * ID, a type tag, the serialised info string and three integer status fields. The writable
 * database is opened in the constructor, which runs onCreate on first use. Every public operation
 * is synchronized and does nothing, or returns -1 or null, if that database is null.
 */
package com.cyvolio.appmarket.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DownloadRecordDatabase extends SQLiteOpenHelper {
	private Context context;
	private SQLiteDatabase database = null;

	public DownloadRecordDatabase(Context context) {
		super(context, "DownloadRecordDB", null, 1);
		this.context = context;
		database = getWritableDatabase();
	}
	
	/**
	 * Each call adds a new row even if the task ID already exists. The return value is the new row
	 * ID from SQLiteDatabase.insert, or -1 on failure.
	 */
	public synchronized long insertRecord(int taskId, String type, String infoData, int createNet, int stopType, int verifyStatus) {
	    long result = -1;
	    if (database == null) {
	    	return result;
	    }
	    ContentValues values = new ContentValues();
	    values.put("taskID", taskId);
	    values.put("type", type);
	    values.put("infoData", infoData);
	    values.put("createNet", createNet);
	    values.put("stopType", stopType);
	    values.put("verifyStatus", verifyStatus);
	    result = database.insert("DownloadRecordTbl", null, values);
	    return result;
	}
	
    public synchronized ArrayList loadAllRecords() {
        if (database == null) {
        	return null;
        }
        ArrayList<DownloadRecordRow> records = null;
        String sql = String.format("select * from %s", "DownloadRecordTbl");
	    Cursor cursor = database.rawQuery(sql, null);
	    if (cursor != null) {
	        // No rows gives an empty list rather than null.
	        records = new ArrayList<DownloadRecordRow>();
	        while (cursor.moveToNext()) {
	            DownloadRecordRow row = new DownloadRecordRow(this);
	            // Columns are read by position, so this order must match the create statement: id,
	            // taskID, type, infoData, createNet, stopType, verifyStatus.
	            row.id = cursor.getInt(0);
	            row.taskId = cursor.getInt(1);
	            row.type = cursor.getString(2);
	            row.infoData = cursor.getString(3);
	            row.createNet = cursor.getInt(4);
	            row.stopType = cursor.getInt(5);
	            row.verifyStatus = cursor.getInt(6);
	            records.add(row);
	        }
	        cursor.close();
	    }
	    return records;
	}
    
    public synchronized void deleteRecord(int taskId) {
        if (database == null) {
        	return;
        }
        // taskId is an int, so it is formatted into the statement as a numeric literal; every row
        // for that task is deleted.
        String sql = String.format("delete from %s where %s = %s", "DownloadRecordTbl", "taskID", taskId);
        database.execSQL(sql);
    }
	
    public synchronized void updateRecord(int taskId, String type, String infoData, int createNet, int stopType, int verifyStatus) {
        if (database == null) {
        	return;
        }
        ContentValues values = new ContentValues();
	    values.put("taskID", taskId);
	    values.put("type", type);
	    values.put("infoData", infoData);
	    values.put("createNet", createNet);
	    values.put("stopType", stopType);
	    values.put("verifyStatus", verifyStatus);
        String[] args = new String[] {String.valueOf(taskId)};
        // Updates every row with this task ID, and inserts nothing when none exists.
        database.update("DownloadRecordTbl", values, "taskID=?", args);
    }
    
	@Override
	public void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists DownloadRecordTbl ( id integer primary key autoincrement, taskID integer, type text, infoData text, createNet integer, stopType integer,verifyStatus integer ) ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored records are lost before it is recreated.
		db.execSQL("drop table if exists DownloadRecordTbl");
		onCreate(db);
	}
}
