/*
 * Keeps the app whitelist database current. downloadAppWhiteListDb asks the server for the latest
 * database name and URL. The query listener starts a file download only when the number derived
 * from that name is above the number derived from the local file's name. A successful download
 * records its finishing time in OptimizeController. One shared instance holds the current download
 * thread, so stopDownloadAppResidueDb can cancel it.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import com.cyvolio.appmarket.app.optimize.MobileOptimizeDBUtil;
import com.cyvolio.appmarket.app.optimize.OptimizeController;
import com.cyvolio.appmarket.query.KankanListener2;
import com.cyvolio.appmarket.query.KankanParams;
import com.cyvolio.appmarket.query.KankanResult2;
import com.cyvolio.appmarket.query.KankanWhitelistQuery;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.HttpFileCallback;
import com.cyvolio.appmarket.util.HttpFileThread;

import java.io.File;

public class AppWhiteListDBDownloader {

	private static final String TAG = "WhiteListDBDownloader";

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile AppWhiteListDBDownloader mInstance = null;

	HttpFileThread mDownloadThread;

	private KankanListener2 mQueryListener = new KankanListener2() {

		@Override
		public void OnResponse(int reqId, int httpRespCode, KankanResult2 result) {
			// Only an HTTP 200 reply with rtn 0 is acted on; anything else is dropped silently.
			if (httpRespCode == 200 && result != null && result.rtn == 0) {

				String dbName = result.fileName;
				String dbDownloadUrl = result.dbDownloadUrl;

				if (dbName == null || dbName.equals("") || dbDownloadUrl == null || dbDownloadUrl.equals("")) {
					return;
				}

				// Rejects names with directory parts and the names "." and "..", so joining the
				// name with the save directory keeps the file inside that directory.
				if (!isPlainFileName(dbName)) {
					return;
				}

				CommonUtil.log(TAG, "dbName = " + dbName + " == " + dbDownloadUrl);

				String dbFilePath = MobileOptimizeDBUtil.getInstance().getNewDbFilePath(1);

				CommonUtil.log(TAG, "whiteList dbFilePath = " + dbFilePath);

				if (dbFilePath != null && !"".equals(dbFilePath)) {

					// Only the file name part of the local path is compared; for example, a local
					// name mapping to 3 and a cloud name mapping to 5 start a download, while
					// equal numbers do nothing.
					dbFilePath = dbFilePath.substring(dbFilePath.lastIndexOf("/") + 1);
					long localVersion = MobileOptimizeDBUtil.getInstance().getDBFileNameToNumber(dbFilePath);
					long versionFromCloud = MobileOptimizeDBUtil.getInstance().getDBFileNameToNumber(dbName);

					if (versionFromCloud > localVersion) { // 携带的版本更高时就去下载新的数据库
						String dbSavedDir = MobileOptimizeDBUtil.getInstance().getDbSavedDir(1);

						dbFilePath = dbSavedDir + "/" + dbName; // 数据库完整的存储目录名

						startToDownload(dbDownloadUrl, dbFilePath);
					}
				}
			}
		}
	};

	/**
	 * 白名单数据库下载监听器
	 */
	private HttpFileCallback mDownloadListener = new HttpFileCallback() {
		@Override
		public void onGetHttpFile(int resCode, boolean bSuccess, String url, String filePath) {
			if (bSuccess) {

				CommonUtil.log(TAG, "download whitelist db success");

				long endTime = System.currentTimeMillis(); // 记录最后一次下载完成后的时间
				OptimizeController.getInstance().setDownloaddbTime(endTime);
			}
			// Cleared on both success and failure, so a finished thread is never cancelled later.
			mDownloadThread = null;

		}
	};

	public static AppWhiteListDBDownloader getInstance() {
		if (mInstance == null) {
			synchronized (AppWhiteListDBDownloader.class) {
				if (mInstance == null) {
					mInstance = new AppWhiteListDBDownloader();
				}
			}
		}
		return mInstance;
	}

	private AppWhiteListDBDownloader() {

	}

	private static boolean isPlainFileName(String name) {
		// File.getName() drops any leading path, so the name equals it only when it contains no
		// separator.
		return name.equals(new File(name).getName()) && !".".equals(name) && !"..".equals(name);
	}

	/**
	 * 开始下载
	 */
	final void startToDownload(String dbDownloadUrl, String filePath) {
		CommonUtil.log(TAG, "filePath" + filePath + "dbDownloadUrl = " + dbDownloadUrl);
		// An empty target path starts nothing.
		if (!"".equals(filePath)) {
			mDownloadThread = new HttpFileThread(dbDownloadUrl, filePath, mDownloadListener);
			mDownloadThread.startDownload();
		}
	}

	public void downloadAppWhiteListDb() {

		KankanParams params = new KankanParams();
		new KankanWhitelistQuery(params, mQueryListener).execute();
	}

	public void stopDownloadAppResidueDb() {
		if (mDownloadThread != null) {
			mDownloadThread.cancel();
			mDownloadThread = null;
		}
	}
}
