/*
 * Stores queued stat strings in a SQLite table named stat, giving each row an autoincrement id and
 * a local timestamp. It returns rows in id order so that UploadThread can send a batch and then
 * delete it by id range. Insert, query and delete are synchronized on the helper, so the reporting
 * threads and the upload thread do not interleave. The default database is StatDB; the second
 * constructor uses another file with the same schema.
 */
package com.cyvolio.appmarket.stat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatDbHelper extends SQLiteOpenHelper {
    private Context context = null;
    private SQLiteDatabase database = null;

    public StatDbHelper(Context c) {
        super(c, "StatDB", null, 1);
        database = getWritableDatabase();
        context = c;
    }

    public StatDbHelper(Context c, String dbName) {
        super(c, dbName, null, 1);
        database = getWritableDatabase();
        context = c;
    }

    public synchronized long insertStat(String str) {
        long l = -1;

        if (database == null) {
            return l;
        }

        // The timestamp string uses the device's default time zone and locale.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = simpledateformat.format(new Date(System
                .currentTimeMillis()));
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("content", str);
        contentvalues.put("timestamp", s);

        // insert returns the new row id, or -1 on failure, and that value is handed back to the
        // caller.
        l = database.insert("stat", null, contentvalues);

        return l;
    }

    public synchronized List queryStats(int start, int limit) {
        List list = null;

        if (database == null) {
            return null;
        }

        list = new ArrayList();

        // start is a row offset and limit a row count. For example, start 0 with limit 100 yields
        // the 100 rows with the lowest ids.
        String sql = String.format(Locale.ROOT, "select * from %s order by %s asc limit %d, %d", "stat", "id", start, limit);
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                StatRecord record = new StatRecord(this);
                // Column indexes 0, 1 and 2 follow the id, content, timestamp order of the create
                // statement.
                record.id = cursor.getInt(0);
                record.content = cursor.getString(1);
                record.timestamp = cursor.getString(2);
                list.add(record);
            }
            cursor.close();
        }

        return list;
    }

    public synchronized void deleteStats(int startId, int endId) {
        if (database == null) {
            return;
        }

        // Both bounds are inclusive, so startId 5 with endId 9 removes the rows with ids 5 through
        // 9.
        String sql = String.format(Locale.ROOT, "delete from %s where %s >= %d and %s <= %d", "stat", "id", startId, "id", endId);
        database.execSQL(sql);
    }

    public void close() {
        if (database != null) {
            database.close();
        }

        super.close();
    }

    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists stat ( id integer primary key autoincrement, content text, timestamp text "
                + " ) ";
        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        String sql = "drop table if exists stat";
        db.execSQL(sql);
        onCreate(db);
    }
}
