/*
 * Saves pending app download tasks in one SQLite table keyed by task id and reads them back as
 * DownloadRecord objects. The constructor opens a writable database at once and keeps it in a
 * field, which loadAll and clearAll use and close releases. onCreate builds the schema for new
 * installs, and onUpgrade adds columns to older ones, so both paths must end with the same
 * columns. DownloadCacheLoader calls loadAll, then clearAll when rows exist, then close.
 */
package com.cyvolio.appmarket.downloadcache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.PatchInfo;
import com.cyvolio.appmarket.classify.model.ZipInfo;
import com.cyvolio.appmarket.util.CommonUtil;

public class DownloadDbHelper extends SQLiteOpenHelper{
	
	/**
	 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade with the old number, so each
	 * increase needs a matching block there.
	 */
	private static final String DATABSE_NAME = "DownloadApkDB";
    private static final int DATABASE_VERSION = 4;
    private static final String APK_TABLE_NAME = "download_apk";
    
    /**
     * loadAll finds columns by these names rather than by position, so column order in the table
     * does not affect reading.
     */
    private static final String TASK_ID = "taskid";
    private static final String APP_NAME = "appname";
    private static final String APP_PACKAGENAME = "packname";
    private static final String APP_VERSION = "version";
    private static final String APP_VERSIONCODE = "vcode";
    private static final String APP_SIZE_ORG = "osize";	
    private static final String APP_DETAILURL = "detailurl";
    private static final String APP_ICONURL = "iconurl";
    private static final String APP_FILE_URL = "fileurl";
    private static final String APP_P_URL = "purl";
    private static final String APP_P_SIZE = "psize";
    private static final String APP_U_URL = "uurl";
    private static final String APP_U_SIZE = "usize";
    public static final String DOWNLOAD_APP_TYPE = "downlaodtype";
    public static final String VERIFY_STATUS = "verifystatus";
    private static final String CREATE_NET_TYPE = "createnet";
    private static final String STOP_TYPE = "stoptype";
    private static final String IS_GPK = "isgpk";
    
    /**
     * Writable handle opened once in the constructor and shared by loadAll, clearAll and close.
     */
    private SQLiteDatabase database;
    
    public DownloadDbHelper(Context context) {
        super(context, DATABSE_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onCreate or onUpgrade when needed, so the schema is
        // settled during construction.
        database = this.getWritableDatabase();
    }
    
    /**
     * Each record gets a new AppInfo with empty ZipInfo and PatchInfo, so the zip and patch fields
     * can be filled without null checks. An empty table gives an empty SparseArray, not null.
     */
    public SparseArray loadAll() {
       SparseArray downInfoList = new SparseArray();
       Cursor c = database.query(APK_TABLE_NAME, null, null, null ,null, null, null); 
       // moveToFirst returns false on an empty cursor, so the loop is skipped and the cursor is
       // still closed below.
       boolean existData = c.moveToFirst();
       while (existData) {	   
		   DownloadRecord downloadRecord = new DownloadRecord(this);
		   AppInfo appInfo = new AppInfo();
		   appInfo.zipInfo = new ZipInfo();
		   appInfo.patchInfo = new PatchInfo();
		   downloadRecord.appInfo = appInfo;
		   
		   int keyid = c.getInt(c.getColumnIndex(TASK_ID));
		   appInfo.title = c.getString(c.getColumnIndex(APP_NAME));
		   appInfo.packageName = c.getString(c.getColumnIndex(APP_PACKAGENAME));
		   appInfo.version = c.getString(c.getColumnIndex(APP_VERSION));
		   appInfo.versionCode = c.getInt(c.getColumnIndex(APP_VERSIONCODE));
           appInfo.size = c.getLong(c.getColumnIndex(APP_SIZE_ORG));           
           appInfo.detailUrl = c.getString(c.getColumnIndex(APP_DETAILURL));
           appInfo.iconUrl = c.getString(c.getColumnIndex(APP_ICONURL));		   
           appInfo.fileUrl = c.getString(c.getColumnIndex(APP_FILE_URL));
		   // The literal text "null" is treated like SQL NULL and stored as Java null, for both
		   // the zip URL and the patch URL.
		   appInfo.zipInfo.url = c.getString(c.getColumnIndex(APP_P_URL));
		   if(appInfo.zipInfo.url == null || appInfo.zipInfo.url.equals("null"))
			   appInfo.zipInfo.url = null;
		   appInfo.zipInfo.size = c.getLong(c.getColumnIndex(APP_P_SIZE));
		   appInfo.patchInfo.url = c.getString(c.getColumnIndex(APP_U_URL));
		   if(appInfo.patchInfo.url == null || appInfo.patchInfo.url.equals("null"))
			   appInfo.patchInfo.url = null;
		   appInfo.patchInfo.size = c.getLong(c.getColumnIndex(APP_U_SIZE));
		   // Any value other than 1, including the column default 0, leaves isGpk false.
		   if (c.getInt(c.getColumnIndex(IS_GPK)) == 1)
			   appInfo.isGpk = true;
		   else
			   appInfo.isGpk = false;
		   
		   downloadRecord.downloadType = c.getInt(c.getColumnIndex(DOWNLOAD_APP_TYPE));
		   downloadRecord.verifyStatus = c.getInt(c.getColumnIndex(VERIFY_STATUS));
		   downloadRecord.createNet = c.getInt(c.getColumnIndex(CREATE_NET_TYPE));
		   downloadRecord.stopType = c.getInt(c.getColumnIndex(STOP_TYPE));
		   
		   downInfoList.put(keyid, downloadRecord);
		   CommonUtil.log("DownloadDataBaseHelper", "load record, title:" + downloadRecord.appInfo.title+ "taskid:" + keyid);
		   existData = c.moveToNext();
       }       
       c.close();
       return downInfoList;
    }
    
    /**
     * The condition "1=1" matches every row, so the table is emptied but kept. Nothing happens
     * when the handle is null.
     */
    public void clearAll() {
    	if (database != null) {
	    	String sql = String.format("delete from %s where 1=1", APK_TABLE_NAME);
	    	database.execSQL(sql);
    	}
    }
    
    @Override
    public void close() {
    	if (database != null)
    		database.close();		
    	super.close();
    }

	@Override
    public void onCreate(SQLiteDatabase db) {       
        try {
        	// Column defaults match the ones onUpgrade adds (6 for verify status, -1 for network
        	// and stop type, 0 for isgpk), so fresh and upgraded tables give the same values for
        	// rows written without them. A SQLException is logged and not rethrown.
        	db.execSQL("create table if not exists download_apk ( "
        			  + TASK_ID + " integer primary key , " //0
        			  + APP_NAME + " text, "   //1
        			  + APP_PACKAGENAME + " text, "  //2
        			  + APP_VERSION + " text, "      //3
        			  + APP_VERSIONCODE + " integer, " //4
        			  + APP_SIZE_ORG + " integer, "     //5
        			  + APP_DETAILURL + " text, "    //6
        			  + APP_ICONURL + " text, "   //7
        			  + APP_FILE_URL + " text, "  //8
        			  + APP_P_URL + " text, "   //9
        			  + APP_P_SIZE + " integer, "  //10
        			  + APP_U_URL + " text, "     //11
        			  + APP_U_SIZE + " integer, " //12
        			  + DOWNLOAD_APP_TYPE + " integer, "  //13
        			  + VERIFY_STATUS + " integer default(6), "  //14
        			  + CREATE_NET_TYPE + " integer default(-1), "  //15
        			  + STOP_TYPE + " integer default(-1), "  //16
        			  + IS_GPK + " integer default(0) "  //17
        			  + ") "
        	);
        } catch (SQLException e) {
        	CommonUtil.log("DownloadDataBaseHelper", "create DownloadDataBase table failed");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Upgrades stack: a version 1 database runs all three blocks, version 2 runs the last two,
    	// and version 3 runs only the last. For example, going from 2 to 4 adds createnet,
    	// stoptype and isgpk. Each block catches its own exception, so a failed alter does not
    	// stop the later blocks.
    	if (oldVersion == 1) {
    		try {
	    		db.execSQL("alter table download_apk "
	                     + " add  "	       			   
	       			     + VERIFY_STATUS + " integer default(6)"
	       			     );
    		} catch (SQLException e) {
    			CommonUtil.log("DownloadDataBaseHelper", "upgrade DownloadDataBase failed");
    		}
    	}
    	
    	// Both alters share one try, so if the first fails the second is skipped.
    	if (oldVersion <= 2) {
    	    try {
    	        db.execSQL("alter table download_apk "
    	                 + " add  "                   
    	                 + CREATE_NET_TYPE + " integer default(-1)"
    	                 );
    	        db.execSQL("alter table download_apk "
   	                     + " add  "                   
   	                     + STOP_TYPE + " integer default(-1)"
   	                     );
    	    } catch (SQLException e) {
    	        CommonUtil.log("DownloadDataBaseHelper", "upgrade DownloadDataBase failed");
    	    }
    	}
    	
    	if (oldVersion <= 3) {
    	    try {
    	        db.execSQL("alter table download_apk "
    	                 + " add  "                   
    	                 + IS_GPK + " integer default(0)"
    	                 );
    	    } catch (SQLException e) {
    	        CommonUtil.log("DownloadDataBaseHelper", "upgrade DownloadDataBase failed");
    	    }
    	}
    }
    
    

}
