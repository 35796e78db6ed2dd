/*
 * Opens a SQLite database named StatCrashDB at schema version 1, with one statCrash table of url,
 * header, content file path and timestamp columns. Any version change drops and rebuilds that
 * table, so stored rows are lost on upgrade.
 */
package com.cyvolio.appmarket.stat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CrashDbHelper extends SQLiteOpenHelper {
    private Context context = null;
    /**
     * This initializer runs after the SQLiteOpenHelper constructor, so the database file is
     * opened, or created through onCreate, as soon as a helper is built.
     */
    private SQLiteDatabase database = getWritableDatabase();

    public CrashDbHelper(Context context) {
        super(context, "StatCrashDB", null, 1);
        this.context = context;
    }

    public void close() {
        if (database != null) {
            database.close();
        }

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists statCrash ( id integer primary key autoincrement, url text, header text, contentFilePath text, timestamp text " + " ) ";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists statCrash";
        db.execSQL(sql);
        onCreate(db);
    }
}
