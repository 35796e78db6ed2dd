/*
 * Stores process names with a run time in one SQLite table, opened writable once when the helper
 * is built and shared by every synchronized method. Callers add rows, look up the newest row for a
 * process, list rows newer than a cutoff, and remove rows older than a cutoff. When no handle is
 * open, each method does nothing and returns -1 or null.
 */
package com.cyvolio.appmarket.app.commonapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Locale;

public class CommonAppDataBase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "CommonAppDB";
    private static final int DATABASE_VERSION = 1;
    private static final String FIELD_NAME_ID = "id";
    private static final String FIELD_NAME_PROCESS_NAME = "processName";
    private static final String FIELD_NAME_RUN_TIME = "runTime";
    private static final String TABLE_NAME = "commonApp";
    private Context mContext;
    /**
     * This runs after the superclass constructor, so getWritableDatabase can already create the
     * file and call onCreate; the handle is then held until close.
     */
    private SQLiteDatabase mDB = getWritableDatabase();

    private CommonAppDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
    }

    public CommonAppDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * No uniqueness constraint exists, so a repeated name adds another row. The result is the new
     * row id, or -1 from insert on failure or when no handle is open.
     */
    public synchronized long addRecord(String processName, long runTime) {
        long insert;
        if (this.mDB == null) {
            insert = -1;
        } else {
            ContentValues v = new ContentValues();
            v.put(FIELD_NAME_PROCESS_NAME, processName);
            v.put(FIELD_NAME_RUN_TIME, Long.valueOf(runTime));
            insert = this.mDB.insert(TABLE_NAME, null, v);
        }
        return insert;
    }

    public void close() {
        if (this.mDB != null) {
            this.mDB.close();
        }
        super.close();
    }

    public synchronized void deleteInvalidRecord(long deadLine) {
        if (this.mDB != null) {
            // Removes rows strictly older than deadLine; a row whose runTime equals deadLine
            // stays.
            this.mDB.execSQL(String.format("delete from %s where %s < %s ", new Object[]{TABLE_NAME, FIELD_NAME_RUN_TIME, Long.valueOf(deadLine)}));
        }
    }

    public synchronized void deleteRecord(String name) {
        if (this.mDB != null) {
            // The name is bound as a parameter; String.valueOf turns a null name into the text
            // "null", so only rows holding that literal text match.
            this.mDB.execSQL(String.format("delete from %s where %s = ?", new Object[]{TABLE_NAME, FIELD_NAME_PROCESS_NAME}), new Object[]{String.valueOf(name)});
        }
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists commonApp ( id integer primary key autoincrement, processName text, runTime integer  ) ");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored rows and recreates an empty table.
        db.execSQL("drop table if exists commonApp");
        onCreate(db);
    }

    /**
     * Returns rows with runTime strictly greater than deadLine, so with a deadline of 100 a row at
     * 100 is neither returned here nor deleted by deleteInvalidRecord. The list is empty, not
     * null, when nothing matches.
     */
    public synchronized ArrayList queryAllRecord(long deadLine) {
        ArrayList records;
        records = null;
        if (this.mDB != null) {
            Cursor c = this.mDB.rawQuery(String.format("select * from %s where %s > %s", new Object[]{TABLE_NAME, FIELD_NAME_RUN_TIME, Long.valueOf(deadLine)}), null);
            if (c != null) {
                records = new ArrayList();
                while (c.moveToNext()) {
                    Record record = new Record();
                    // Column positions 0, 1 and 2 follow the create-table order id, processName,
                    // runTime.
                    record.id = c.getInt(0);
                    record.processName = c.getString(1);
                    record.runTime = c.getLong(2);
                    records.add(record);
                }
                c.close();
            }
        }
        return records;
    }

    public synchronized Record queryRecord(String processName) {
        Record record;
        record = null;
        if (this.mDB != null) {
            // Ordering by id descending with offset 0 and count 1 picks the most recently inserted
            // row for this name; null is returned when there is none.
            Cursor c = this.mDB.rawQuery(String.format(Locale.ROOT, "select * from %s where %s = ? order by %s desc limit %d, %d", new Object[]{TABLE_NAME, FIELD_NAME_PROCESS_NAME, FIELD_NAME_ID, Integer.valueOf(0), Integer.valueOf(1)}), new String[]{String.valueOf(processName)});
            if (c != null) {
                if (c.moveToNext()) {
                    record = new Record();
                    record.id = c.getInt(0);
                    record.processName = c.getString(1);
                    record.runTime = c.getLong(2);
                }
                c.close();
            }
        }
        return record;
    }

    public class Record {
        public int id;
        public String processName;
        public long runTime;
    }
}
