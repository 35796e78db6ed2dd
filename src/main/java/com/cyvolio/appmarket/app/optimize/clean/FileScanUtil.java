/*
 * Static helpers for the cleaner: path tests that decide temp, log, big, empty and thumbnail
 * entries, the external storage root, and listing, memory lookup and killing of running processes
 * through ActivityManager.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Debug.MemoryInfo;
import android.os.Environment;

import com.cyvolio.appmarket.util.c.b;
import com.cyvolio.appmarket.util.t;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *	@TODO	文件扫描工具类
 */
public class FileScanUtil {
	
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes; isBigFile needs strictly more, so a file of exactly 10
	 * MiB is not big.
	 */
	static final long BIG_FILE_THRESHOLD = 10 * 1024 * 1024;//10M
	
	/**
	 * Compared without the dot and ignoring case, so both x.TMP and x.temp match; LOG_FILE_SUFFIX
	 * keeps the dot instead and is matched case-sensitively with endsWith.
	 */
	static final String TEMP_FILE_SUFFIX[] = new String[]{
		"tmp",
		"temp",
	};
	
	static final String TEMPF_FILE_DIR[] = new String[]{
		"tmp",
		"temp",
	};
	
	static final String LOG_FILE_SUFFIX[] = new String[]{
		".log",
	};
	
	/**
	 * Keeps processes whose name starts with com. and is not one of this app's own two processes;
	 * returns null, not an empty list, when none remain.
	 */
	public static List getCurRunningProcessList() {
		ActivityManager activityManager = (ActivityManager)t.a().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> curRunningProcesses = activityManager.getRunningAppProcesses();
		List runningProcessInfoList = new ArrayList();
		for (RunningAppProcessInfo info : curRunningProcesses) {
			if (info.processName.startsWith("com.") && !isSelfProcess(info.processName)) {
				b runningProcessInfo = new b();
				runningProcessInfo.a = info.processName;
				runningProcessInfo.b = info.pid;
				runningProcessInfoList.add(runningProcessInfo);
			}
		}
		return runningProcessInfoList.size() > 0 ? runningProcessInfoList : null;
	}
	
	public static String getFileSuffix(String filePath) {
		String fileSuffix = null;
		// lastIndexOf runs over the whole path: /a/b.tmp gives tmp, /a/file. and .x give null, and
		// /d.v2/file gives v2/file.
		int pos = filePath.lastIndexOf(".");
		if (pos > 0 && pos < filePath.length() - 1) {
			fileSuffix = filePath.substring(pos + 1, filePath.length());
		}
		return fileSuffix;
	}
	
	/**
	 * Builds a pid array in list order, asks for memory info for all pids in one call, and writes
	 * each total PSS back into the entry at the same index; nothing is written if the result count
	 * differs.
	 */
	public static void getRunningProcessMemory(List runningProcess) {
		if (runningProcess == null || runningProcess.size() == 0) {
			return;
		}
		int len = runningProcess.size();
		int pidArr[] = new int[len];
		for (int i = 0; i < len; i++) {
			pidArr[i] = ((b)runningProcess.get(i)).b;
		}
		ActivityManager mActivityManager = (ActivityManager)t.a().getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo[] memoryInfos = mActivityManager.getProcessMemoryInfo(pidArr);
		len = memoryInfos.length;
		if (memoryInfos == null || len != pidArr.length) {
			return;
		}
		for (int i = 0; i < len; i++) {
			MemoryInfo info = memoryInfos[i];
			((b)runningProcess.get(i)).c = info.getTotalPss();
		}
	}
	
	/**
	 * Null unless storage is mounted; a trailing slash is removed, so /storage/x/ becomes
	 * /storage/x.
	 */
	public static String getSDCardDir() {
		String sdCardDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdCardDir = Environment.getExternalStorageDirectory().getPath();
			if (sdCardDir != null && sdCardDir.endsWith("/")) {
				sdCardDir = sdCardDir.substring(0, sdCardDir.length() - 1);
			}
		}
		return sdCardDir;
	}
	
	public static boolean isBigFile(String filePath) {
		File file = new File(filePath);
		// File.length returns 0 for a missing path, so a missing file is never big.
		return file.length() > BIG_FILE_THRESHOLD;
	}
	
	public static boolean isEmptyFolder(String filePath) {
		File theFile = new File(filePath);
		File[] children = theFile.listFiles();
		// A regular file or a missing path gives false because isDirectory fails, whatever
		// listFiles returned.
		return theFile.isDirectory() && (children == null || children.length == 0);
	}
	
	public static boolean isFileBelongTempFile(String filePath){
		boolean isTempFile = false;
		String fileSuffix = getFileSuffix(filePath);
		if (fileSuffix != null) {
			int len = TEMP_FILE_SUFFIX.length;
			for (int i = 0; i < len; i++) {
				if (fileSuffix.equalsIgnoreCase(TEMP_FILE_SUFFIX[i])) {
					isTempFile = true;
					break;
				}
			}
		}
		return isTempFile;
	}
	
	public static boolean isLogFile(String filePath) {
		boolean isLogFile = false;
		int len = LOG_FILE_SUFFIX.length;
		for (int i = 0; i < len; i++) {
			if (filePath.endsWith(LOG_FILE_SUFFIX[i])) {
				isLogFile = true;
				break;
			}
		}
		return isLogFile;
	}
	
	public static boolean isSelfProcess(String processName) {
		return processName.equalsIgnoreCase("com.cyvolio.appmarket") 
			|| processName.equalsIgnoreCase("com.cyvolio.appmarket.pushmessage");
	}
	
	public static boolean isThumbnailFolder(String folderPath) {
		boolean isThumbnailFolder = false;
		File folder = new File(folderPath);
		// Both the .thumbnails name ending and an existing directory are required.
		if (folderPath.endsWith(".thumbnails") && folder.isDirectory()) {
			isThumbnailFolder = true;
		}
		return isThumbnailFolder;
	}
	
	/**
	 * Processes are killed by name with one killBackgroundProcesses call per entry; the platform
	 * requires the KILL_BACKGROUND_PROCESSES permission for this.
	 */
	public static void killRunningProcessList(List runningList) {
		if (runningList == null || runningList.size() == 0) {
			return;
		}
		ActivityManager activityManager = (ActivityManager)t.a().getSystemService(Context.ACTIVITY_SERVICE);
		for (b info : (List<b>)runningList) {
			activityManager.killBackgroundProcesses(info.a);
		}
	}
	
}
