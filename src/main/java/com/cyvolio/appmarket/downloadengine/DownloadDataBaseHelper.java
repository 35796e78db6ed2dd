/*
 * Keeps download-task records in a SQLite table keyed by task id and mirrors each row in an
 * in-memory SparseArray. The singleton's constructor opens a writable database and loads every row
 * into the map. Insert, delete and the three update methods then change both the map and the
 * table, while every query method reads only the map. Each access to the map synchronizes on the
 * map itself, but the database handle is used outside that lock. Schema version 3 is reached
 * either by creating the full table or by altering an older table to add the missing columns.
 */
package com.cyvolio.appmarket.downloadengine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.protocol.datatype.AppInfo;
import com.cyvolio.appmarket.protocol.datatype.c;
import com.cyvolio.appmarket.protocol.datatype.d;
import com.cyvolio.appmarket.util.b.o;
import com.cyvolio.appmarket.util.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 说明：保存下载任务相关信息到数据库
 */

public class DownloadDataBaseHelper extends SQLiteOpenHelper{
	private final static String DATABASE_NAME = "DownloadApkDB";
    public final static String TAG = "DownloadDataBaseHelper";
	
	private final static String TABLE_NAME = "download_apk";
	private final static String TASK_ID = "taskid";
	
	private final static String PACKAGE_VERSIONCODE = "vcode";
	private static final String PACKAGE_VERSION = "version";
	private final static String APP_NAME = "appname";
	private final static String PACKAGE_NAME = "packname";
	private final static String DETAIL_URL = "detailurl";
	private final static String ICON_URL = "iconurl";
	private final static String FILE_URL = "fileurl";
	private final static String ZIP_URL = "purl";//url of zip pack files
	private final static String ZIP_SIZE = "psize";
	private final static String PATCH_URL = "uurl"; //url of patch files
	private final static String PATCH_SIZE = "usize";
	private final static String ORIGINAL_SIZE = "osize";
    private final static String DOWNLOAD_TYPE = "downlaodtype";
    //校验状态
    private final static String VERIFY_STATUS = "verifystatus";
    private static final String CREATE_NETTYPE = "createnet";
    private static final String STOP_TYPE = "stoptype";
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade
	 * only handles old versions 1 and 2.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * Set lazily by getInstance and cleared by destoryInstance; the next getInstance then builds a
	 * new helper and reloads the table into a fresh map.
	 */
	private static DownloadDataBaseHelper sInstance = null;
	/**
	 * Maps task id to DownloadRecord and is the only source the query methods read, so every write
	 * path updates it together with the table.
	 */
	private SparseArray mAppInfoMap = new SparseArray();
	/**
	 * Opened once in the constructor and reused by every insert, update and delete; close releases
	 * it.
	 */
	private SQLiteDatabase mDB = null;

	/**
	 * Used as the SQL default for createnet and stoptype, so rows that get these columns from
	 * onUpgrade read back as -1 until a value is set.
	 */
	public static final int VALUE_INVALID = -1;
    /**
     * 下载类型：原始包下载;
     */
    public final static int DOWNLOAD_TYPE_ORIGINAL = 0;
    /**
     * 下载类型：zip压缩包下载
     */
    public final static int DOWNLOAD_TYPE_ZIP = 1;
    /**
     * 下载类型：patch包下载
     */
    public final static int DOWNLOAD_TYPE_PATCH = 2;

    public final static int DOWNLOAD_TYPE_DOUBLE_PATCH = 3;
    /**
     * 下载网络类型：在wifi下创建
     */
    public final static int CREATE_IN_WIFI = 3;

    /**
     * 下载网络类型：在移动数据网络下创建
     */
    public final static int CREATE_IN_MOBILE = 4;

    /**
     * 下载网络类型：在无网络状态下创建
     */
    public final static int CREATE_IN_NETLESS = 5;

    /**
     * 下载停止方式：用户停止
     */
    public final static int STOP_BY_USER = 6;

    /**
     * 下载停止方式：应用停止
     */
    public final static int STOP_BY_APP = 7;
	
	/**
	 * Synchronized so concurrent first calls build only one helper; only the first caller's
	 * Context reaches SQLiteOpenHelper, and later Contexts are ignored.
	 */
	public synchronized static DownloadDataBaseHelper getInstance(Context context){
		if(null == sInstance){
			sInstance = new DownloadDataBaseHelper(context, 
					DATABASE_NAME, 
					null, 
					DATABASE_VERSION);
		}
		return sInstance;
	}
	
	/**
	 * Private so construction goes through getInstance. Calling getWritableDatabase here creates
	 * or upgrades the database at once, so onCreate or onUpgrade has run before loadAllRecords
	 * reads the table.
	 */
	private DownloadDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
		super(context, name, factory, version);
		mDB = getWritableDatabase();
		if(null != mDB){
			loadAllRecords();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			// The columns and defaults here must match what onUpgrade adds, so fresh and upgraded
			// databases end up with the same schema; "if not exists" makes a repeated call
			// harmless.
			String sql = "create table if not exists " + TABLE_NAME + " ( "
	                + TASK_ID + " integer primary key , "
	                + APP_NAME + " text, "
	                + PACKAGE_NAME + " text, "
	                + PACKAGE_VERSION + " text, "
	                + PACKAGE_VERSIONCODE + " integer, "
	                + ORIGINAL_SIZE + " integer, "
	                + DETAIL_URL + " text, "
                    + ICON_URL + " text, "
                    + FILE_URL + " text, "
                    + ZIP_URL + " text, "
                    + ZIP_SIZE + " integer, "
                    + PATCH_URL + " text, "
                    + PATCH_SIZE + " integer, "
                    + DOWNLOAD_TYPE + " integer, "
                    + VERIFY_STATUS + " integer default(" + 6 + ")" + ", "
                    + CREATE_NETTYPE + " integer default(" + VALUE_INVALID + ")" + ", "
		            + STOP_TYPE + " integer default(" + VALUE_INVALID + ")"
		            + " ) ";
			db.execSQL(sql);
		} catch (SQLException e){
			// The SQLException is caught and passed to s.a, so construction continues even if the
			// table was not created.
			s.a(TAG, "create DownloadDataBase table failed");
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//由版本1升级时，增加verifystatus字段
		if(oldVersion == 1){
		    try{
		        String sql = "alter table " + TABLE_NAME + "  add  " + VERIFY_STATUS + " integer default(" + 6 + ")";  
		        db.execSQL(sql); 
		    } catch (SQLException e){
		        s.a(TAG, "upgrade DownloadDataBase failed");
		    }
        }
		//由版本2及以下升级时，增加createnet和stoptype字段
        if(oldVersion <= 2){
            // Both alters share one try, so if the first throws, the second is skipped.
            try{
                String sql = "alter table " + TABLE_NAME + "  add  " + CREATE_NETTYPE + " integer default(" + VALUE_INVALID + ")";  
                db.execSQL(sql);
                sql = "alter table " + TABLE_NAME + "  add  " + STOP_TYPE + " integer default(" + VALUE_INVALID + ")";  
                db.execSQL(sql); 
            } catch (SQLException e){
                s.a(TAG, "upgrade DownloadDataBase failed");
            }
        }
	}
	
	@Override
	public void close() {
		// The cached handle is closed before the parent close, which closes the helper's own open
		// database.
		if(null != mDB){
			mDB.close();
		}
		super.close();
	}
	
	public void destoryInstance(){
		// The map goes away with this instance; a later getInstance rebuilds it from the table.
		if(null != sInstance){
			close();
			sInstance = null;
		}
	}
	
	private void loadAllRecords(){
		// Reads every row and builds one DownloadRecord per row, always giving it new zip and
		// patch objects so readers of zipInfo and patchInfo need no null check. Columns are looked
		// up by name, so their order in the table does not matter.
		Cursor cursor = mDB.query(TABLE_NAME, null, null, null, null, null, null);
        boolean isMove = cursor.moveToFirst();
        int taskId = -1;
        while(isMove){
        	DownloadRecord downloadAppInfo = new DownloadRecord();
        	AppInfo appInfo = new AppInfo();
        	appInfo.zipInfo = new d();
        	appInfo.patchInfo = new c();
        	downloadAppInfo.appInfo = appInfo;
        	taskId = cursor.getInt(cursor.getColumnIndex(TASK_ID));
        	
        	appInfo.title = cursor.getString(cursor.getColumnIndex(APP_NAME));
        	appInfo.packageName = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME));
        	appInfo.version = cursor.getString(cursor.getColumnIndex(PACKAGE_VERSION));
        	appInfo.versionCode =  cursor.getInt(cursor.getColumnIndex(PACKAGE_VERSIONCODE));
        	appInfo.size = cursor.getLong(cursor.getColumnIndex(ORIGINAL_SIZE));            	
        	appInfo.detailUrl = cursor.getString(cursor.getColumnIndex(DETAIL_URL));
        	appInfo.iconUrl = cursor.getString(cursor.getColumnIndex(ICON_URL)); 
        	appInfo.fileUrl = cursor.getString(cursor.getColumnIndex(FILE_URL));
        	appInfo.zipInfo.b = cursor.getString(cursor.getColumnIndex(ZIP_URL));
        	// insertRecord stores the literal string "null" when zipInfo is absent; this turns
        	// that marker, like a SQL NULL, back into a Java null so queryTaskIdByUrl skips it.
        	if(appInfo.zipInfo.b == null || appInfo.zipInfo.b.equals("null")){
        	    appInfo.zipInfo.b = null;
        	}
        	appInfo.zipInfo.a = cursor.getLong(cursor.getColumnIndex(ZIP_SIZE));
        	appInfo.patchInfo.b = cursor.getString(cursor.getColumnIndex(PATCH_URL));
        	// Same conversion for the patch value written by insertRecord when patchInfo is
        	// absent.
        	if(appInfo.patchInfo.b == null || appInfo.patchInfo.b.equals("null")){
        	    appInfo.patchInfo.b = null;
        	}
        	appInfo.patchInfo.a = cursor.getLong(cursor.getColumnIndex(PATCH_SIZE));
            downloadAppInfo.downloadType =  cursor.getInt(cursor.getColumnIndex(DOWNLOAD_TYPE));
            downloadAppInfo.verifyStatus =  cursor.getInt(cursor.getColumnIndex(VERIFY_STATUS));
            downloadAppInfo.createType = cursor.getInt(cursor.getColumnIndex(CREATE_NETTYPE));
            downloadAppInfo.stopType = cursor.getInt(cursor.getColumnIndex(STOP_TYPE));
            // The lock is taken per row because query methods on other threads may read the map
            // while loading is in progress.
            synchronized (mAppInfoMap) {
                mAppInfoMap.put(taskId, downloadAppInfo);
    		}
            s.a(TAG, "load record, title:" + downloadAppInfo.appInfo.title + "taskid:" + taskId);
            isMove = cursor.moveToNext();
        }
        cursor.close();
	}
	
	/**
	 * Returns the row id from SQLiteDatabase.insert, or -1 when mDB or appInfo is null or taskId
	 * is negative.
	 */
	public long insertRecord(int taskId, AppInfo appInfo, int downlaodType){
		long flag = -1;
		if(null != mDB && null != appInfo && taskId >= 0){
		    int creatNetType = VALUE_INVALID;
		    // The state value maps 0 to CREATE_IN_MOBILE, 1 to CREATE_IN_WIFI and -1 to
		    // CREATE_IN_NETLESS; any other value leaves VALUE_INVALID.
		    int netState = o.b(XLMarketApplication.a().getApplicationContext());
		    if(netState == 0){
		        creatNetType = CREATE_IN_MOBILE;
		    } else if(netState == 1){
		        creatNetType = CREATE_IN_WIFI;
		    } else if(netState == -1){
		        creatNetType = CREATE_IN_NETLESS;
		    } 
		    DownloadRecord record = new DownloadRecord();
		    // The map holds the caller's own AppInfo object, so later changes the caller makes to
		    // it show up in queries but not in the table.
		    record.appInfo = appInfo;
		    record.downloadType = downlaodType;
		    record.createType = creatNetType;
		    // New tasks start with verify status 3 and STOP_BY_APP, and the same values are
		    // written to the row below so map and table agree.
		    record.verifyStatus = 3;
		    record.stopType = STOP_BY_APP;
	    	synchronized (mAppInfoMap) {
	    		mAppInfoMap.put(taskId, record);
			}
	    	ContentValues contentValues = new ContentValues();
	    	contentValues.put(TASK_ID, taskId);
	    	contentValues.put(APP_NAME, appInfo.title);
	    	contentValues.put(PACKAGE_NAME, appInfo.packageName);
	    	contentValues.put(PACKAGE_VERSION, appInfo.version);
	    	contentValues.put(PACKAGE_VERSIONCODE, appInfo.versionCode);
	    	contentValues.put(ORIGINAL_SIZE, appInfo.size);
	    	contentValues.put(DETAIL_URL, appInfo.detailUrl);
	    	contentValues.put(ICON_URL, appInfo.iconUrl);
	    	contentValues.put(FILE_URL, appInfo.fileUrl);
	    	// With no zipInfo, the string "null" and size 0 are stored; loadAllRecords turns that
	    	// string back into null.
	    	if(appInfo.zipInfo != null){
		    	contentValues.put(ZIP_URL, appInfo.zipInfo.b);
		    	contentValues.put(ZIP_SIZE, appInfo.zipInfo.a);
	    	} else {
	    	    contentValues.put(ZIP_URL, "null");
	    	    contentValues.put(ZIP_SIZE, 0L);
	    	}
	    	// Same rule for patchInfo: "null" and 0 when absent.
	    	if(appInfo.patchInfo != null){
	    	    contentValues.put(PATCH_URL, appInfo.patchInfo.b);
	    	    contentValues.put(PATCH_SIZE, appInfo.patchInfo.a);
	    	} else {
	    	    contentValues.put(PATCH_URL, "null");
	    	    contentValues.put(PATCH_SIZE, 0L);
	    	}
	    	contentValues.put(DOWNLOAD_TYPE, downlaodType);
	    	contentValues.put(VERIFY_STATUS, 3);
	    	contentValues.put(CREATE_NETTYPE, creatNetType);
            contentValues.put(STOP_TYPE, STOP_BY_APP);
	    	flag = mDB.insert(TABLE_NAME, null, contentValues);
            s.a(TAG, "insert record, taskid:" + taskId);
		}
		return flag;
	}
	/**
	 * Scans the map and returns the first record whose package name and version code both match,
	 * or null. SparseArray indexes run in ascending key order, so if several match, the lowest
	 * task id wins.
	 */
	public DownloadRecord queryRecord(String packageName, int versionCode){
	    DownloadRecord appInfo = null;
	    synchronized (mAppInfoMap) {
			for(int i = 0; i < mAppInfoMap.size(); i++){
				DownloadRecord downloadRecord = (DownloadRecord)mAppInfoMap.valueAt(i);
				if(downloadRecord.appInfo.packageName.equals(packageName)
						&& (downloadRecord.appInfo.versionCode == versionCode)){
				    appInfo = downloadRecord;
					break;
				}
			}
		}
	    return appInfo;
	}
	
	/**
	 * Direct map lookup; returns null for an unknown id.
	 */
	public DownloadRecord queryRecordByTaskId(int taskId){
	    DownloadRecord appInfo = null;
	    synchronized (mAppInfoMap) {
			appInfo = (DownloadRecord)mAppInfoMap.get(taskId);
		}
	    return appInfo;
	}
	
	
	/**
	 * 功能：检测本地下载任务中是否有这个任务
	 */
	public boolean queryRecordByPackage(String packageName, int versionCode){
		// Same matching rule as queryRecord, reduced to a boolean.
		boolean isHas = false;
		synchronized (mAppInfoMap) {
			for(int i = 0; i < mAppInfoMap.size(); i++){
				DownloadRecord downloadRecord = (DownloadRecord)mAppInfoMap.valueAt(i);
				if(downloadRecord.appInfo.packageName.equals(packageName)
						&& (downloadRecord.appInfo.versionCode == versionCode)){
					isHas = true;
					break;
				}
			}
		}
        return isHas;
	}
	
	/**
	 * Returns the key of the first match in ascending task-id order, or -1 when none matches.
	 */
	public int queryTaskId(String packageName, int versionCode){
		int taskId = -1;
		synchronized (mAppInfoMap) {
			for(int i = 0; i < mAppInfoMap.size(); i++){
				DownloadRecord downloadRecord = (DownloadRecord)mAppInfoMap.valueAt(i);
				if(downloadRecord.appInfo.packageName.equals(packageName)
						&& (downloadRecord.appInfo.versionCode == versionCode)){
					taskId = mAppInfoMap.keyAt(i);
					break;
				}
			}
		}
        return taskId;
	}
	/**
	 * Scans from the highest task id down, checking fileUrl, then zipInfo.b, then patchInfo.b, and
	 * returns the first hit's key from inside the lock. For example, if ids 2 and 5 both have
	 * fileUrl u, the result is 5. Returns -1 when nothing matches.
	 */
	public int queryTaskIdByUrl(String url){
		int taskId = -1;
		synchronized (mAppInfoMap) {
			for(int i = mAppInfoMap.size()-1; i >= 0; i--){
			    DownloadRecord downloadRecord = (DownloadRecord)mAppInfoMap.valueAt(i);
				// Null records and records without appInfo are skipped instead of throwing.
				if(downloadRecord == null || downloadRecord.appInfo == null){
				    continue;
				}
			    if(downloadRecord.appInfo.fileUrl!=null && downloadRecord.appInfo.fileUrl.equals(url)){
			        return mAppInfoMap.keyAt(i);
			    }
			    if(downloadRecord.appInfo.zipInfo != null &&
			            downloadRecord.appInfo.zipInfo.b != null && 
			            downloadRecord.appInfo.zipInfo.b.equals(url)){
			        return mAppInfoMap.keyAt(i);
			    }
			    if(downloadRecord.appInfo.patchInfo != null &&
			            downloadRecord.appInfo.patchInfo.b != null &&
			            downloadRecord.appInfo.patchInfo.b.equals(url)){
			        return mAppInfoMap.keyAt(i);
			    }
            }
		}
		return taskId;
	}

	/**
	 * Collects every task id with this package name, in ascending order and regardless of version
	 * code. Returns null, not an empty list, when nothing matches, so callers must check for null.
	 */
	public List queryTaskIds(String packageName){
		List taskIdList = null;
		synchronized (mAppInfoMap) {
			for(int i = 0; i < mAppInfoMap.size(); i++){
				DownloadRecord downloadRecord = (DownloadRecord)mAppInfoMap.valueAt(i);
				if(downloadRecord.appInfo.packageName.equals(packageName)){
				    if(null == taskIdList){
				        taskIdList = new ArrayList();
				    }
				    taskIdList.add(mAppInfoMap.keyAt(i));
				}
			}
		}
        return taskIdList;
	}
	
	/**
	 * Updates the cached record if there is one, then the row; the SQL runs even when the map has
	 * no entry for the id. Locale.US keeps %d formatting to ASCII digits, so the SQL stays valid
	 * in any device locale.
	 */
	public void updateRecordByTaskId(int taskId, int verifyStatus){
		if(taskId >= 0 && null != mDB){
			DownloadRecord record = null;
			synchronized (mAppInfoMap) {
				record = (DownloadRecord)mAppInfoMap.get(taskId);
			}
			
			if(null != record){
				record.verifyStatus = verifyStatus;
			}
			String sql = String.format(Locale.US, 
                    "update %s set %s = %d where %s = %d", 
                    TABLE_NAME, 
                    VERIFY_STATUS, 
                    verifyStatus,
                    TASK_ID,
                    taskId);
			mDB.execSQL(sql);
		}
	}
	
    /**
     * The row is deleted first. A failed delete is caught and passed to s.a, and the record leaves
     * the map either way, so queries stop seeing the task afterwards.
     */
    public void deleteRecordByTaskId(int taskId){
        if(taskId >= 0 && null != mDB){
            String sql = String.format(Locale.US, 
                                        "delete from %s where %s = %d", 
                                        TABLE_NAME, 
                                        TASK_ID,
                                        taskId);
            try{
                mDB.execSQL(sql);
            } catch(Exception e){
                s.a(TAG, "delete failed");
            }
            synchronized (mAppInfoMap) {
                mAppInfoMap.remove(taskId);
            }
            s.a(TAG, "delete taskid:" + taskId);
        }
    }

    /**
     * Same pattern as updateRecordByTaskId, applied to the createnet column: cached record first,
     * then the row.
     */
    public void updateCreateNettypeByTaskId(int taskId, int createType){
        if(taskId >= 0 && null != mDB){
            DownloadRecord record = null;
            synchronized (mAppInfoMap) {
                record = (DownloadRecord)mAppInfoMap.get(taskId);
            }
            
            if(null != record){
                record.createType = createType;
            }
            String sql = String.format(Locale.US, 
                    "update %s set %s = %d where %s = %d", 
                    TABLE_NAME, 
                    CREATE_NETTYPE, 
                    createType,
                    TASK_ID,
                    taskId);
            mDB.execSQL(sql);
        }
    }

    /**
     * Same pattern for the stoptype column; a negative taskId or a null mDB makes the call do
     * nothing.
     */
    public void updateStopTypeByTaskId(int taskId, int stopType){
        if(taskId >= 0 && null != mDB){
            DownloadRecord record = null;
            synchronized (mAppInfoMap) {
                record = (DownloadRecord)mAppInfoMap.get(taskId);
            }
            
            if(null != record){
                record.stopType = stopType;
            }
            String sql = String.format(Locale.US, 
                    "update %s set %s = %d where %s = %d", 
                    TABLE_NAME, 
                    STOP_TYPE, 
                    stopType,
                    TASK_ID,
                    taskId);
            mDB.execSQL(sql);
        }
    }

    /**
     * 说明：下载记录相关信息
     */
    public class DownloadRecord {
    	/**
    	 * The same AppInfo object that insertRecord received, or one that loadAllRecords filled
    	 * from a row.
    	 */
    	public AppInfo appInfo;
        /**
         * The type passed to insertRecord, stored as given without a range check.
         */
        public int downloadType;
        public int verifyStatus;  //校验状态
        public int createType;  //下载创建时网络状态
        public int stopType;  //下载停止方式
    }
}
