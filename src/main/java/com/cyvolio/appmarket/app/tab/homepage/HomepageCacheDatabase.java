/*
 * Keeps the homepage app list and a matching list of per-item state in two SQLite tables, so both
 * can be rebuilt from disk. saveData and saveState each empty their table and insert one row per
 * list element through that element's toContentValues; queryAllData and queryAllStateData read
 * every row back into new AppInfo and InfoStateData objects. All four share the single writable
 * handle opened in the constructor. The column-name constants tie the schema in onCreate to the
 * projections and cursor lookups, so a renamed column must change in every place at once.
 */
package com.cyvolio.appmarket.app.tab.homepage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvolio.appmarket.protocol.datatype.AppInfo;
import com.cyvolio.appmarket.classify.model.ZipInfo;

import java.util.ArrayList;
import java.util.List;

public class HomepageCacheDatabase extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "HomepageCacheDatabase";
    /**
     * Raising this number would call onUpgrade, which is empty, so a schema change needs code
     * there before existing tables pick it up.
     */
    private final static int DATABASE_VERSION = 1;

    private final static String D_TABLENAME = "homepageDataCache";
    private final static String S_TABLENAME = "homepageStateCache";
    /**
     * Opened once by the constructor and used by every query, delete and insert in this class.
     */
    private SQLiteDatabase mDB;
    private Context mContext;

    private final static String D_ID = "d_id";
    private final static String D_T = "d_t";
    private final static String D_N = "d_n";
    private final static String D_V = "d_v";
    private final static String D_VC = "d_vc";

    private final static String D_F = "d_f";
    private final static String D_P = "d_p";
    private final static String D_D = "d_d";
    private final static String D_G = "d_g";
    private final static String D_S = "d_s";
    private final static String D_IU = "d_iu";
    private final static String D_FU = "d_fu";
    private final static String D_DU = "d_du";
    private final static String D_Z_S = "d_z_s";
    private final static String D_Z_U = "d_z_u";

    private final static String S_ID = "s_id";
    /**
     * S_S and S_D end in a space. In the create statement the space just falls before the type,
     * and queryAllStateData looks these columns up by their unspaced names.
     */
    private final static String S_S = "s_s ";
    private final static String S_D = "s_d ";
    private final static String S_STATE = "s_state";
    private final static String S_STATEIMAGE = "s_stateImage";
    private final static String S_TYPE = "s_type";
    private final static String S_OLDV = "s_oldv";
    private final static String S_NEWV = "s_newv";
    private final static String S_DS = "s_ds";
    private final static String S_SS = "s_ss";
    private final static String S_ISZIP = "s_iszip";
    private final static String S_INFOID = "s_ID";

    public HomepageCacheDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // On a fresh install this call creates the file and runs onCreate, so both tables exist
        // before any query. It runs before mContext is set, which onCreate does not use.
        mDB = getWritableDatabase();
        mContext = context;
    }

    private HomepageCacheDatabase(Context context, String name,
        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mDB = getWritableDatabase();
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Besides holding a size, d_z_s marks zip data: queryAllData treats 0 as no zip, so a zip
        // of size 0 would not survive a round trip.
        String str = " create table if not exists "
            + D_TABLENAME
            + " ( "
            + D_ID
            + " integer primary key autoincrement , "
            + D_T
            + " text , "
            + D_N
            + " text , "
            + D_V
            + " text , "
            + D_VC
            + " integer , "
            + D_F
            + " text , "
            + D_P
            + " text , "
            + D_D
            + "  integer , "
            + D_G
            + " integer , "
            + D_S
            + " integer , "
            + D_IU
            + " text , "
            + D_FU
            + " text , "
            + D_DU
            + " text , "
            + D_Z_S
            + " integer , "
            + D_Z_U
            + " text "
            + " ) ";

        // "if not exists" lets this statement run again without touching a table that already
        // exists or its rows.
        db.execSQL(str);

        str = " create table if not exists "
            + S_TABLENAME
            + " ( "
            + S_ID
            + " integer primary key autoincrement , "
            + S_S
            + " text , "
            + S_D
            + " text , "
            + S_STATE
            + " text , "
            + S_STATEIMAGE
            + " integer , "
            + S_TYPE
            + "  integer , "
            + S_OLDV
            + "  text , "
            + S_NEWV
            + "  text , "
            + S_DS
            + "  text , "
            + S_SS
            + "  text , "
            + S_ISZIP
            + " integer , "
            + S_INFOID
            + " text " + " ) ";

        db.execSQL(str);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns AppInfo objects in the order the query yields them, since no orderBy is passed. An
     * empty table gives an empty list, and any exception gives null.
     */
    public List queryAllData() {
        List list = new ArrayList();

        // d_id is left out of the projection, so row ids are never copied into AppInfo.
        String strDataColumns[] = { D_T, D_N, D_V, D_VC, D_F, D_P, D_D, D_G,
            D_S, D_IU, D_FU, D_DU, D_Z_S, D_Z_U };
        AppInfo info;

        try {
            Cursor cursor = mDB.query(D_TABLENAME, strDataColumns, null, null,
                null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column positions stay the same for every row, so they are looked up once
                    // before the loop.
                    int posT = cursor.getColumnIndex(D_T);
                    int posN = cursor.getColumnIndex(D_N);
                    int posV = cursor.getColumnIndex(D_V);
                    int posVC = cursor.getColumnIndex(D_VC);
                    int posF = cursor.getColumnIndex(D_F);
                    int posP = cursor.getColumnIndex(D_P);
                    int posD = cursor.getColumnIndex(D_D);
                    int posG = cursor.getColumnIndex(D_G);
                    int posS = cursor.getColumnIndex(D_S);
                    int posIU = cursor.getColumnIndex(D_IU);
                    int posFU = cursor.getColumnIndex(D_FU);
                    int posDU = cursor.getColumnIndex(D_DU);
                    int posZS = cursor.getColumnIndex(D_Z_S);
                    int posZU = cursor.getColumnIndex(D_Z_U);

                    do {
                        info = new AppInfo();

                        info.title = cursor.getString(posT);
                        info.packageName = cursor.getString(posN);
                        info.version = cursor.getString(posV);
                        info.versionCode = cursor.getInt(posVC);
                        info.feature = cursor.getString(posF);
                        info.publishedTime = cursor.getString(posP);
                        info.downloadCount = cursor.getInt(posD);
                        info.grade = cursor.getInt(posG);

                        info.size = cursor.getInt(posS);
                        info.iconUrl = cursor.getString(posIU);
                        info.fileUrl = cursor.getString(posFU);
                        info.detailUrl = cursor.getString(posDU);

                        // A row with d_z_s 2048 gets a new ZipInfo with size 2048 and url from
                        // d_z_u. A row with 0 leaves zipInfo as AppInfo sets it and never reads
                        // d_z_u.
                        int type = cursor.getInt(posZS);
                        if (type != 0) {
                            info.zipInfo = new ZipInfo();
                            info.zipInfo.size = type;
                            info.zipInfo.url = cursor.getString(posZU);
                        }

                        list.add(info);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Clearing and then returning null lets callers tell a failed read (null) from a cache
            // with no rows (empty list).
            list.clear();
            list = null;
        }
        return list;
    }

    /**
     * Same contract as queryAllData: InfoStateData objects in query order, an empty list for no
     * rows, null after any exception.
     */
    public List queryAllStateData() {
        List list = new ArrayList();

        String strDataColumns[] = { S_S, S_D, S_STATE, S_STATEIMAGE, S_TYPE,
            S_OLDV, S_NEWV, S_DS, S_SS, S_ISZIP, S_INFOID };
        InfoStateData info;

        try {
            Cursor cursor = mDB.query(S_TABLENAME, strDataColumns, null, null,
                null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // result column names carry no trailing space
                    int posS = cursor.getColumnIndex("s_s");
                    int posD = cursor.getColumnIndex("s_d");
                    int posState = cursor.getColumnIndex(S_STATE);
                    int posStateImage = cursor.getColumnIndex(S_STATEIMAGE);
                    int posType = cursor.getColumnIndex(S_TYPE);
                    int posOldv = cursor.getColumnIndex(S_OLDV);
                    int posNewv = cursor.getColumnIndex(S_NEWV);
                    int posDS = cursor.getColumnIndex(S_DS);
                    int posSS = cursor.getColumnIndex(S_SS);
                    int posZip = cursor.getColumnIndex(S_ISZIP);
                    int posInfoID = cursor.getColumnIndex(S_INFOID);

                    do {
                        info = new InfoStateData();
                        info.mSize = cursor.getString(posS);
                        info.mDownloadTime = cursor.getString(posD);
                        info.mState = cursor.getString(posState);
                        info.mStateDrawableResource = cursor
                            .getInt(posStateImage);
                        info.type = cursor.getInt(posType);
                        info.oldVersionStr = cursor.getString(posOldv);
                        info.newVersionStr = cursor.getString(posNewv);
                        info.downloaSizeStr = cursor.getString(posDS);
                        info.saveSizeStr = cursor.getString(posSS);
                        // s_iszip is stored as an integer. Any nonzero value, such as 1, reads
                        // back as true, and 0 reads back as false.
                        info.isZip = cursor.getInt(posZip) != 0;
                        info.InfoID = cursor.getString(posInfoID);
                        list.add(info);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            list.clear();
            list = null;
        }
        return list;
    }

    /**
     * Replaces the whole data table with the given list. Every element must be an AppInfo, and a
     * different type throws ClassCastException.
     */
    public void saveData(final List list) {

        try {
            // The delete runs before the inserts and nothing wraps them in a transaction. A
            // failure partway through stops the loop, keeps the rows already inserted, and is
            // swallowed. A null list empties the table and then throws at size(), so the table
            // stays empty.
            mDB.delete(D_TABLENAME, null, null);

            for (int i = 0; i < list.size(); i++) {
                mDB.insert(D_TABLENAME, null,
                    ((AppInfo) list.get(i)).toContentValues());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors saveData for the state table with InfoStateData elements. It runs separately, so the
     * two tables are written independently of each other.
     */
    public void saveState(final List list) {
        try {
            // The delete comes first here too. A failing element stops the loop and leaves only
            // the rows written before it, and the caught exception is discarded.
            mDB.delete(S_TABLENAME, null, null);

            for (int i = 0; i < list.size(); i++) {

                mDB.insert(S_TABLENAME, null,
                    ((InfoStateData) list.get(i)).toContentValues());
            }
        } catch (Exception e) {
        }
    }
}
