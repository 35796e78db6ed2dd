/*
 * Manages on-disk copies of the residue and white-list databases. Each type has its own folder
 * under the optimize DB path, file names carry a version number after a dash, and the highest
 * version is the one used. getNewDbFilePath seeds an empty folder from a bundled asset, and
 * cleanAllOldDbFile deletes the other versioned .db files. queryDBFilesByTimer starts a handler
 * loop that asks both downloaders for updates 20 seconds later and then once a day.
 */
package com.cyvolio.appmarket.app.optimize;

import android.os.Message;
import android.text.TextUtils;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueDBDownloader;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.AppWhiteListDBDownloader;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 优化相关数据库文件的路径管理、旧文件清理与定时更新
 */
public class MobileOptimizeDBUtil {

	private static final String TAG = "MobileOptimizeDBUtil";

	/**
	 * 24 hours in milliseconds; the delay between repeated download checks.
	 */
	public static final long QUERY_DB_FILES_TIME = 24 * 60 * 60 * 1000;

	public static final int TYPE_APP_RESIDUE_DB = 0;
	public static final int TYPE_WHITE_LIST_DB = 1;

	private static volatile MobileOptimizeDBUtil mInstance = null;

	WeakMessageHandler mQueryDbHandler;

	/**
	 * Each message triggers both downloads and posts the next one, so after queryDBFilesByTimer
	 * the check repeats daily.
	 */
	private MessageCallback mMessageListener = new MessageCallback() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtil.log(TAG, "query db files....");
			AppResidueDBDownloader.getInstance().downloadAppResidueDb();
			AppWhiteListDBDownloader.getInstance().downloadAppWhiteListDb();
			// 每天再查询一次
			mQueryDbHandler.sendEmptyMessageDelayed(0, QUERY_DB_FILES_TIME);
		}
	};

	/**
	 * Creates the instance on first call; every call takes the class lock.
	 */
	public static MobileOptimizeDBUtil getInstance() {
		synchronized (MobileOptimizeDBUtil.class) {
			if (mInstance == null) {
				mInstance = new MobileOptimizeDBUtil();
			}
			return mInstance;
		}
	}

	private MobileOptimizeDBUtil() {
		mQueryDbHandler = new WeakMessageHandler(mMessageListener);
	}

	/**
	 * Nothing is deleted with one file or fewer, or when no name yields a version above 0.
	 * Otherwise the first file with the highest version is kept and every other .db file removed;
	 * files not ending in .db stay.
	 */
	private void cleanOldDbFile(int dbType) {
		String dbSavedPath = getDbSavedDir(dbType);
		if (!dbSavedPath.equals("")) {
			File dbDir = new File(dbSavedPath);
			File[] dbFiles = dbDir.listFiles();
			File newFile = null;
			if (dbFiles == null || dbFiles.length <= 1) {
				return;
			}

			long newestVersion = 0;
			File dbFile = null;
			for (File file : dbFiles) {
				dbFile = file;
				long version = getDBFileNameToNumber(dbFile.getName());
				if (version > newestVersion) {
					newestVersion = version;
					newFile = dbFile;
				}
			}
			if (newestVersion != 0) {
				for (File file : dbFiles) {
					if (file != newFile && file.getName().endsWith(".db")) {
						file.delete();
					}
				}
			}
		}
	}

	private String getAssetDbFileName(int dbType) {
		String dbFileName = "";
		if (dbType == TYPE_APP_RESIDUE_DB) {
			dbFileName = CommonUtil.getString(R.string.AppResitueDbFile);
		} else if (dbType == TYPE_WHITE_LIST_DB) {
			dbFileName = CommonUtil.getString(R.string.AppWhiteListDbFile);
		}
		return dbFileName;
	}

	public void cleanAllOldDbFile() {
		cleanOldDbFile(TYPE_APP_RESIDUE_DB);
		cleanOldDbFile(TYPE_WHITE_LIST_DB);
	}

	/**
	 * Reads the digits between the first '-' and the first '.', so x-12.db gives 12. A name
	 * lacking either, or with the dot before the dash, gives 0, and non-numeric text there makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public long getDBFileNameToNumber(String dbFileName) {

		if (dbFileName.endsWith(".db") && !TextUtils.isEmpty(dbFileName)) {
			int begin = dbFileName.indexOf("-");
			int end = dbFileName.indexOf(".");
			String str = "";
			if (begin != -1 && end != -1 && end > begin) {
				str = dbFileName.substring(begin + 1, end);
				return Long.parseLong(str);
			}
		}
		return 0;
	}

	/**
	 * Unknown types give an empty string; for known types the folder is created if absent.
	 */
	public String getDbSavedDir(int dbType) {
		String dir = "";
		String dbSaveFileDir = AppPathUtil.getOptimizeDbFilePath();
		if (dbType == TYPE_APP_RESIDUE_DB) {
			dir = dbSaveFileDir + "/appResidule";
		} else if (dbType == TYPE_WHITE_LIST_DB) {
			dir = dbSaveFileDir + "/appWhitelist";
		}
		if (dir.length() > 0) {
			CommonUtil.makeDirs(dir);
		}
		return dir;
	}

	public String getNewDbFilePath(int dbType) {
		String dbSavedPath = getDbSavedDir(dbType);

		if (dbSavedPath.equals("")) {
			return "";
		}
		File dbDir = new File(dbSavedPath);
		File[] dbFiles = dbDir.listFiles();
		boolean hasDbFile = false;
		if (dbFiles != null) {
			for (File f : dbFiles) {
				if (f.getName().endsWith(".db")) {
					hasDbFile = true;
					break;
				}
			}
		}
		// With no .db file yet, the bundled asset named by the string resource is copied in and
		// that path is returned.
		if (!hasDbFile) {
			String assertDbName = getAssetDbFileName(dbType);
			dbSavedPath = dbSavedPath + "/" + assertDbName;
			CommonUtil.copyAssetToFile(assertDbName, dbSavedPath);
		} else {
			// 拿: 最大版本号 作为新的文件
			long newestVersion = 0;
			File dbFile = null;
			File newFile = null;
			for (Iterator i = Arrays.asList(dbFiles).iterator(); i.hasNext();) {
				dbFile = (File) i.next();
				long version = getDBFileNameToNumber(dbFile.getName());
				if (version > newestVersion) {
					newestVersion = version;
					newFile = dbFile;
				}
			}

			// Empty when no .db file name yields a version above 0.
			return newFile == null ? "" : newFile.getAbsolutePath();
		}
		return dbSavedPath;
	}

	public void queryDBFilesByTimer() {
		// First check 20 seconds after the call; later ones follow QUERY_DB_FILES_TIME apart.
		mQueryDbHandler.sendEmptyMessageDelayed(0, 20 * 1000);
	}
}
