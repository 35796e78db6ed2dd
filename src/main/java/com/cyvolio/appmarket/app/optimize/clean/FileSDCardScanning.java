/*
 * Walks the external storage directory depth-first and sorts each regular file into the temp-file
 * and big-file classifiers. startFileScanning validates the root and reports its states to one
 * observer, while scanFile does the walk and stops once isShouldInterrupt is set by doClear or
 * stopScanning. The observer is replaced and called under a lock on TAG.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import com.cyvolio.appmarket.util.t;

import java.io.File;
import java.util.Stack;

/**
 *	@TODO	SDCard扫描
 */
public class FileSDCardScanning {
	
	public interface FileSDCardScanningObserver {
		void onSDCardScanningStateChange(int state);
	}
	
	public static final String TAG = "FileSDCardScanning";
	
	public static final int STATE_SCAN_START = 0;
	public static final int STATE_SCAN_FAIL = 1;
	public static final int STATE_SCAN_FINISH = 2;
	public static final int STATE_DEL_START = 3;
	public static final int STATE_DEL_FINISH = 4;
	
	/**
	 * Static, so the current path is shared by all instances and read through getCurScanFile from
	 * other threads.
	 */
	private static String mCurHandleFileName = "";//当前操作的文件名
	
	private FileSDCardScanningObserver mFileSDCardScanningObserver;//观察者
	private Stack mScanFilePaths;//扫描待扫文件的路径列表
	private ClassifyTempFile mClassifyTempFile;//临时文件分类
	private ClassifyBigFile mClassifyBigFile;//大文件检查
	/**
	 * Starts true, is cleared when scanFile begins, and is set by doClear and stopScanning to end
	 * the walk loop at its next iteration.
	 */
	private boolean isShouldInterrupt;//中断
	private String mScanRootPath;
	
	public FileSDCardScanning() {
		mScanFilePaths = new Stack();
		mClassifyTempFile = new ClassifyTempFile();
		mClassifyBigFile = new ClassifyBigFile();
		isShouldInterrupt = true;
		// Read once at construction. If the card was not mounted then, this is null and every scan
		// fails at the invalid-path check in startFileScanning.
		mScanRootPath = FileScanUtil.getSDCardDir();
	}
	
	private void observerCallBack(int state) {
		synchronized (TAG) {
			if (mFileSDCardScanningObserver != null) {
				mFileSDCardScanningObserver.onSDCardScanningStateChange(state);
			}
		}
	}
	
	private void scanFile(String basePath) {
		isShouldInterrupt = false;
		long testTime = System.currentTimeMillis() % 10000000;
		t.a(TAG, "scanfile begin:" + testTime);
		File baseFile = basePath == null ? null : new File(basePath);
		if (basePath == null || basePath.length() == 0 || !baseFile.exists() || !baseFile.isDirectory()) {
			t.a(TAG, "scanfile: invalid param");
		} else {
			mScanFilePaths.push(basePath);
			while (!isShouldInterrupt && !mScanFilePaths.empty()) {
				String beScannedPath = (String) mScanFilePaths.pop();
				t.a(TAG, "scanfile file:" + beScannedPath);
				mCurHandleFileName = beScannedPath;
				File beScannedFile = new File(beScannedPath);
				// A file can land in both classifiers; directories are never classified
				// themselves, only descended into.
				if (beScannedFile.isDirectory()) {
					File[] files = beScannedFile.listFiles();
					if (files != null) {
						int len = files.length;
						// Children are pushed in reverse so they pop in listing order: for [a, b,
						// c], c, b and a are pushed and a is visited first.
						for (int i = len - 1; i >= 0; i--) {
							mScanFilePaths.push(files[i].getAbsolutePath());
						}
					}
				} else {
					//临时文件检查
					if (mClassifyTempFile != null && mClassifyTempFile.tempFileCheck(beScannedPath)) {
						t.a(TAG, beScannedPath + "is File Belong Temp File");
					}
					//大文件检查
					if (mClassifyBigFile != null && mClassifyBigFile.bigFileCheck(beScannedPath)) {
						t.a(TAG, beScannedPath + "is File Belong Big File");
					}
				}
			}
			// After an interrupt, the remaining paths are dropped so the next walk starts from the
			// root alone.
			if (!mScanFilePaths.empty()) {
				mScanFilePaths.clear();
			}
			long endTime = System.currentTimeMillis() % 10000000;
			t.a(TAG, "scanfile end:" + endTime + " | testTime:" + (endTime - testTime));
		}
	}
	
	public void doClear() {
		// Setting the interrupt first makes a running walk leave its loop; the classifiers and the
		// path stack are then emptied.
		isShouldInterrupt = true;
		mClassifyTempFile.clear();
		mClassifyBigFile.clear();
		mCurHandleFileName = "";
		mScanFilePaths.clear();
	}
	
	public String getCurScanFile() {
		return mCurHandleFileName;
	}
	
	public void setObserver(FileSDCardScanningObserver obs) {
		synchronized (TAG) {
			mFileSDCardScanningObserver = obs;
		}
	}
	
	/**
	 *	@TODO	开始清理文件
	 */
	public void startDelFile() {
		// Reports the delete start and finish back to back; no files are removed between the two
		// events.
		observerCallBack(STATE_DEL_START);
		observerCallBack(STATE_DEL_FINISH);
	}
	
	/**
	 *	@TODO	开始扫描文件
	 */
	public boolean startFileScanning() {
		// START is always sent first, then exactly one of FAIL (root missing, empty or not a
		// directory) or FINISH, even when the walk was interrupted.
		observerCallBack(STATE_SCAN_START);
		long testTime = System.currentTimeMillis() % 10000000;
		t.a(TAG, "startFileScanning begin:" + testTime);
		File rootFile = mScanRootPath == null ? null : new File(mScanRootPath);
		if (rootFile == null || mScanRootPath.length() == 0 || !rootFile.exists() || !rootFile.isDirectory()) {
			observerCallBack(STATE_SCAN_FAIL);
			return false;
		}
		scanFile(mScanRootPath);
		
		observerCallBack(STATE_SCAN_FINISH);
		long endTime = System.currentTimeMillis() % 10000000;
		t.a(TAG, "startFileScanning end:" + endTime + " | testTime:" + (endTime - testTime));
		return true;
	}
	
	public void stopScanning() {
		// If a walk is in progress, startFileScanning also sends FINISH once its loop exits, so
		// observers can get FINISH twice for one scan.
		isShouldInterrupt = true;
		observerCallBack(STATE_SCAN_FINISH);
	}
	
}
