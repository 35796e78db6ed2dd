/*
 * Walks the storage root from CommonUtil.getSdcardPath level by level, classes each file as
 * temporary, log, big or APK according to the requested type, and collects matches into four
 * public lists. Each match is also sent at once as a Target through sendMessageToFindTarget,
 * followed by a short sleep. Meanwhile the ScanThread timer hooks read the volatile size counters
 * and the current path to report progress. Interruption is polled throughout the walk. Both the
 * completion and stop results hand back the same four list objects, so a stopped scan returns
 * whatever it has found so far.
 */
package com.cyvolio.appmarket.app.optimize.clean.uselessfile;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvolio.appmarket.app.optimize.ScanThread;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.FileCategory;
import com.cyvolio.appmarket.util.FileCategoryUtil;
import com.cyvolio.appmarket.util.helper.ApkInfo;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.io.File;
import java.util.ArrayList;

public class ScanUselessFileThread extends ScanThread {

	private static final String TAG = "ScanUselessFileThread";
	// 临时文件
	public ArrayList mTempList = new ArrayList();
	// 日志文件
	public ArrayList mLogList = new ArrayList();
	// 大文件
	public ArrayList mBigList = new ArrayList();
	// 安装包
	public ArrayList mApkList = new ArrayList();
	
	/**
	 * Holds one of the USELESS_FILE_TYPE_* values; USELESS_FILE_TYPE_ALL enables all four checks
	 * in processFoundFile.
	 */
	private int mScanUselessFileType; // 扫描垃圾文件类型
	/**
	 * Applies to files only; hidden directories are still entered and their contents checked.
	 */
	private boolean mIsFilterHiden = false; //是否需要过滤隐藏文件

	private int mProgress; // 进度
	private UselessFileInfo mFindUselessFileInfo;

	// 以下变量是用于多线程访问
	private volatile long mTotalFileSize; // 总共文件大小
	/**
	 * Grows by the length of every file reached in processFoundFile, including files later
	 * filtered out or left unmatched, so it measures bytes scanned.
	 */
	private volatile long mTotalFoundFileSize; // 找到的符合条件的总文件大小
	private volatile String mScanningFile; // 正在扫描的文件

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly that length already counts as big.
	 */
	private static final long BIG_FILE_SIZE = 10 * 1024 * 1024; // 10MB
	private static final long FIND_TARGET_WAIT_TIME = 20;
	private static final boolean REPORT_FIND_TARGET_IMME = true;

	public static final int USELESS_FILE_TYPE_ALL = 0;
	public static final int USELESS_FILE_TYPE_TEMP = 1;
	public static final int USELESS_FILE_TYPE_LOG = 2;
	public static final int USELESS_FILE_TYPE_BIG = 3;
	public static final int USELESS_FILE_TYPE_APK = 4;

	public ScanUselessFileThread(int type,
			ScanThread.OnScanThreadListener listener) {
		mScanUselessFileType = type;
		setListener(listener);
	}
	
	public ScanUselessFileThread(int type,
			ScanThread.OnScanThreadListener listener, boolean filterHiden) {
		mScanUselessFileType = type;
		mIsFilterHiden = filterHiden;
		setListener(listener);
	}

	private void checkInterrupted() throws InterruptedException {
		if (interrupted()) {
			throw new InterruptedException();
		}
	}

	// 判断是否为临时文件
	private boolean isTempFile(String filePath) {
		String temp = filePath.toLowerCase();
		if (temp.endsWith(".tmp") || temp.endsWith(".temp")) {
			return true;
		}
		return false;
	}

	// 判断是否为Log日志文件
	private boolean isLogFile(String filePath) {
		String temp = filePath.toLowerCase();
		if (temp.endsWith(".log")) {
			return true;
		}
		return false;
	}
	
	// 判断是否是大文件
	private boolean isBigFile(String filePath) {
		File file = new File(filePath);
		return file.isFile() && file.length() >= BIG_FILE_SIZE;
	}

	// 判断是否安装包
	private boolean isApkFile(String filePath) {
		String temp = filePath.toLowerCase();
		if (temp.endsWith(".apk")) {
			return true;
		}
		return false;
	}

	/**
	 * 处理找到的文件
	 */
	private void processFoundFile(File f) throws InterruptedException {
		String filePath = f.getPath();
		mScanningFile = filePath;
		mTotalFoundFileSize += f.length();
		
		if (mIsFilterHiden && f.isHidden()) {
			return;
		}
		
		// 过滤掉以下文件
		if (f.getName().endsWith(".pil")
				|| f.getName().endsWith(".obb")
				|| f.getName().endsWith(".db")) {
			return;
		}

		ArrayList targetList = null;
		// The checks run in the order temp, log, big, APK and stop at the first match, so each
		// file lands in at most one list. For example, in ALL mode a 20 MB 'game.apk' passes the
		// big-file test and goes to mBigList; in APK mode the same file goes to mApkList.
		int type = -1;
		
		// 临时文件
		if (mScanUselessFileType == USELESS_FILE_TYPE_ALL || 
				mScanUselessFileType == USELESS_FILE_TYPE_TEMP) {
			if (isTempFile(filePath)) {
				type = USELESS_FILE_TYPE_TEMP;
				targetList = mTempList;
			} 
		}
		
		// 日志文件
		if (type == -1 && (mScanUselessFileType == USELESS_FILE_TYPE_ALL || 
				mScanUselessFileType == USELESS_FILE_TYPE_LOG)) {
			if (isLogFile(filePath)) {
				type = USELESS_FILE_TYPE_LOG;
				targetList = mLogList;
			}
		}
		
		// 大文件
		if (type == -1 && (mScanUselessFileType == USELESS_FILE_TYPE_ALL || 
				mScanUselessFileType == USELESS_FILE_TYPE_BIG)) {
			if (isBigFile(filePath)) {
				type = USELESS_FILE_TYPE_BIG;
				targetList = mBigList;
			} 
		}
		
		// 安装包文件
		if (type == -1 && (mScanUselessFileType == USELESS_FILE_TYPE_ALL || 
				mScanUselessFileType == USELESS_FILE_TYPE_APK)) {
			if (isApkFile(filePath)) {
				type = USELESS_FILE_TYPE_APK;
				targetList = mApkList;
			} 
		}
		
		if(type != -1) {
			UselessFileInfo uselessFile = new UselessFileInfo();
			uselessFile.type = type;
			uselessFile.filePath = filePath;
			uselessFile.fileSize = f.length();
			
			if(type == USELESS_FILE_TYPE_APK) {
			    // A null parse result marks the file BREAKAGE. Otherwise the installed package of
			    // the same name is looked up. If none is installed, the file is NOT_INSTALL. If
			    // one is installed, the file is OLDVERSION when its versionCode is lower,
			    // NOT_INSTALL when higher, and INSTALLED when equal.
			    ApkInfo apkInfo = PackageHelper.loadApkInfo(CommonUtil.getContext(), filePath);
                uselessFile.apkInfo = apkInfo;
                if (apkInfo != null) {
                    String pkgName = apkInfo.getPackageName();
                    PackageManager pm = CommonUtil.getContext().getPackageManager();
                    try {
                        uselessFile.localPackageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    int versionCode = apkInfo.getVersionCode();
                    if (uselessFile.localPackageInfo != null) {
                        uselessFile.apkFileType = APKFileType.INSTALLED;
						int localVersionCode = uselessFile.localPackageInfo.versionCode;
						if (versionCode < localVersionCode) {
							uselessFile.apkFileType = APKFileType.OLDVERSION;
						} else if (versionCode > localVersionCode){
							uselessFile.apkFileType = APKFileType.NOT_INSTALL; 
						}

                    } else {
                    	uselessFile.apkFileType = APKFileType.NOT_INSTALL;
                    } 
                } else {
                	uselessFile.apkFileType = APKFileType.BREAKAGE;
                }
			}
	
			if(type == USELESS_FILE_TYPE_BIG) {
				uselessFile.fileName = f.getName();
				uselessFile.BigFileType = FileCategoryUtil.getCategory(uselessFile.fileName);
			}
			
			targetList.add(uselessFile);
	
			mFindUselessFileInfo = uselessFile;
			// After each report the thread sleeps FIND_TARGET_WAIT_TIME milliseconds, which spaces
			// out the messages and gives another point where an interrupt ends the scan.
			if (REPORT_FIND_TARGET_IMME) {
				Target findTarget = new Target();
				findTarget.uselessFileInfo = uselessFile;
				sendMessageToFindTarget(findTarget);
				sleep(FIND_TARGET_WAIT_TIME);
			}
		}
	}

	/**
	 * 扫描残留文件
	 */
	private void scanUselessFile() throws InterruptedException {
		checkInterrupted();

		// dirs holds the current level and folders collects the subdirectories found in it; the
		// loop ends once a level yields no subdirectories.
		ArrayList<File> dirs = new ArrayList<File>();

		String root = CommonUtil.getSdcardPath();
		if (root == null) {
			return;
		}

		mTotalFileSize = CommonUtil.getTotalSize();
		mTotalFoundFileSize = 0;
		
		CommonUtil.log(TAG, "mTotalFileSize" + mTotalFileSize);

		File rootDir = new File(root);
		dirs.add(rootDir);

		while (true) {
			checkInterrupted();

			ArrayList<File> folders = new ArrayList<File>();
			for (File dir : dirs) {
				checkInterrupted();
				
				CommonUtil.log(TAG, "dir====" + dir.getName());
				
				File[] files = dir.listFiles();
				// listFiles returns null for unreadable or non-directory entries, and these are
				// skipped.
				if (files == null) {
					continue;
				}

				for (File f : files) {
					checkInterrupted();

					if (f.isFile()) {
						processFoundFile(f);
					} else {// 目录
						folders.add(f);
					}
				}
			}

			if (folders.size() == 0) {
				break;
			}
			
			if (folders.size() > 0) {
				dirs = folders;
			} else {
				break;
			}
		}
		
	}

	@Override
	protected int getProgressByTimer() {
		CommonUtil.log(TAG, "progress = " + mProgress);
		// Returns 0 until both counters are non-zero, which also avoids dividing by zero.
		if (mTotalFoundFileSize == 0 || mTotalFileSize == 0) {
			return 0;
		}

		// Multiplies before dividing so integer division keeps precision, e.g. 250 MB scanned of a
		// 1000 MB total gives 25.
		mProgress = (int) (mTotalFoundFileSize * 100 / mTotalFileSize);

		CommonUtil.log(TAG, "progress = " + mProgress);
		return mProgress;
	}

	@Override
	protected Object getTargerByTimer() {
		String path = "";
		String root = CommonUtil.getSdcardPath();
		if (root != null && mScanningFile != null) {
			// Replaces every occurrence of the root path with '/'; the result is the empty string
			// before the first file is reached or when there is no storage path.
			path = mScanningFile.replace(root, "/");
		}
		return path;
	}

	@Override
	protected long getReportTimer() {
		return 50;
	}

	@Override
	protected void threadFun() throws InterruptedException {
		// 扫描残留文件
		scanUselessFile();
	}

	@Override
	protected Object getCompleteResult() {
		Result result = new Result();
		result.templist = mTempList;
		result.loglist = mLogList;
		result.biglist = mBigList;
		result.apklist = mApkList;
		return result;
	}

	@Override
	protected Object getStopResult() {
		// Same lists as getCompleteResult, not copies, so a stop yields the partial results.
		Result result = new Result();
		result.templist = mTempList;
		result.loglist = mLogList;
		result.biglist = mBigList;
		result.apklist = mApkList;
		return result;
	}

	public enum APKFileType {
		INSTALLED,  //已安装
		OLDVERSION, //旧版本
		REPEAT,     //重复
		BREAKAGE,   //损坏(APK本身解析失败)
		NOT_INSTALL //是安装包，但未安装，非本机安装并且版本号最新。
	}

	public static class Result {

		// 临时文件
		public ArrayList templist;
		// 日志文件
		public ArrayList loglist;
		// 大文件
		public ArrayList biglist;
		// 安装包
		public ArrayList apklist;
		
	}

	public static class Target {
	    public UselessFileInfo uselessFileInfo;
	}

	/**
	 * Holds one matched file. type, filePath and fileSize are set for every match, fileName and
	 * BigFileType only for big files, and the APK fields only for APKs.
	 */
	public static class UselessFileInfo {

		public int type;
		public String filePath; // 文件路径
		public long fileSize; // 大小
		
		public String fileName;// 大文件名称
		public FileCategory BigFileType;// 文件类别

		public ApkInfo apkInfo; // Apk包信息
		public APKFileType apkFileType;// 重复，升级,已安装
		public PackageInfo localPackageInfo; // 本地存在的包信息，如果没有，则该值为空
		
	}
}
