/*
 * Runs one scan or clean-up operation at a time through a lazily created singleton.
 * startFileOperation picks the operation from a type code, records it in mCurOperaType, sets
 * mIsRunning and submits the work to a one-thread executor, so queued tasks run in submission
 * order. Registered FileOperaObserver objects hear start, end and suspend through the
 * doOpera*Callback methods, which walk the observer set under a lock on TAG. SD card work is
 * handed to FileSDCardScanning, whose state changes come back through onSDCardScanningStateChange
 * and become those same observer callbacks.
 */
package com.cyvolio.appmarket.app.optimize;

import android.os.Message;

import com.cyvolio.appmarket.app.optimize.clean.FileSDCardScanning;
import com.cyvolio.appmarket.app.optimize.clean.FileSDCardScanning.FileSDCardScanningObserver;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppCacheThread;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppProcessThread;
import com.cyvolio.appmarket.util.ad;
import com.cyvolio.appmarket.util.ae;
import com.cyvolio.appmarket.util.t;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *	@TODO	扫描管理类
 */
public class FileScanningManager implements FileSDCardScanningObserver {
	
	/**
	 * Callbacks run on whichever thread triggers them: the caller of startFileOperation for
	 * immediate replies, or the executor thread when a task finishes.
	 */
	public interface FileOperaObserver {
		void onOperaStart();
		void onOperaEnd();
		void onOperaSuspend();
	}
	
	private static final int THREAD_CNT = 1;
	
	public static final String TAG = "TempFileCleanManager";
	
	private static final long INTERVAL_FAST_SCAN = 30000L;
	private static final long INTERVAL_SDCARD_SCAN = 30000L;
	/**
	 * Static timestamp of the last completed fast scan, 0 until one finishes; with the 30000 ms
	 * interval, a scan ending at 100000 ms blocks another fast scan until 130000 ms.
	 */
	private static long mLastestFastScanTime = 0;
	private static long mLastestSDCardScanTime = 0;
	
	public static final int SCAN_TYPE_OVERALL = 0;
	public static final int SCAN_TYPE_FAST = 1;
	public static final int SCAN_TYPE_SDCARD_SCAN = 2;
	public static final int OPT_TYPE_FAST = 3;
	public static final int OPT_TYPE_SDCRAD = 4;
	
	public static final int FAST_SCAN_STEP_PROCESS = 100;
	public static final int FAST_SCAN_STEP_CACHE = 101;
	int mFastScanCurStep;
	
	private int mCurOperaType;
	
	private static volatile FileScanningManager mInstance = null;
	public static ExecutorService fileScanExecutorService = Executors.newFixedThreadPool(THREAD_CNT);
	
	ScanAppProcessThread mProcessManager;
	private ScanAppCacheThread mProcessCacheManager;
	FileSDCardScanning mSdCardScanning;
	/**
	 * Set before a task is submitted and cleared by doOperaEndCallback or stopFastScan; the
	 * fast-scan and memory tasks poll it to stop early.
	 */
	volatile boolean mIsRunning = false;
	
	/**
	 * Every access to the observer set is synchronized on the TAG string, so callbacks and
	 * add/remove calls from different threads do not interleave.
	 */
	private Set mObservers = new HashSet();
	
	private ad mListener = new ad() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	
	private ae mHandler = new ae(mListener);
	
	public static FileScanningManager getInstance() {
		if (mInstance == null) {
			synchronized (FileScanningManager.class) {
				if (mInstance == null) {
					mInstance = new FileScanningManager();
				}
			}
		}
		return mInstance;
	}
	
	private FileScanningManager() {
		mSdCardScanning = new FileSDCardScanning();
		mSdCardScanning.setObserver(this);
		mProcessManager = new ScanAppProcessThread(t.a(), null);
	}
	
	private void clearSDCardScanState() {
		
	}
	
	private void doDelBigFile() {
		
	}
	
	final void doDelTempFile() {
		mSdCardScanning.startDelFile();
	}
	
	/**
	 * Observers are notified before mIsRunning is cleared, so isRunning still returns true inside
	 * onOperaEnd.
	 */
	final void doOperaEndCallback() {
		synchronized (TAG) {
			for (FileOperaObserver observer : (Set<FileOperaObserver>) mObservers) {
				observer.onOperaEnd();
			}
		}
		mIsRunning = false;
	}
	
	private void doOperaStartCallback() {
		mIsRunning = true;
		synchronized (TAG) {
			for (FileOperaObserver observer : (Set<FileOperaObserver>) mObservers) {
				observer.onOperaStart();
			}
		}
	}
	
	private void doOperaSuspendCallback() {
		synchronized (TAG) {
			for (FileOperaObserver observer : (Set<FileOperaObserver>) mObservers) {
				observer.onOperaSuspend();
			}
		}
	}
	
	private String getCurSDCardScanFile() {
		return mSdCardScanning.getCurScanFile();
	}
	
	final void optimizeAppCache() {
		
	}
	
	/**
	 * The task resets the process scanner, then checks mIsRunning after each step, so a
	 * stopFastScan call ends it early with an end callback; only a full run records
	 * mLastestFastScanTime for the throttle.
	 */
	private void startFastScan() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				mProcessManager.resertData();
				mFastScanCurStep = FAST_SCAN_STEP_PROCESS;
				if (!mIsRunning) {
					doOperaEndCallback();
					mIsRunning = false;
					return;
				}
				
				mFastScanCurStep = FAST_SCAN_STEP_CACHE;
				if (!mIsRunning) {
					doOperaEndCallback();
					mIsRunning = false;
					return;
				}
				mLastestFastScanTime = System.currentTimeMillis();
				doOperaEndCallback();
				
			}
		};
		fileScanExecutorService.submit(task);
	}
	
	/**
	 * Unlike the other starters, this sends the start callback on the caller's thread before
	 * queuing; the task skips its work if stopped before it runs.
	 */
	private void startOptimizeMobileMemory() {
		doOperaStartCallback();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (!mIsRunning) {
					return;
				}
				optimizeAppCache();
				doOperaEndCallback();
			}
		};
		fileScanExecutorService.submit(task);
	}
	
	/**
	 * Previous results are cleared before scanning; start and finish are reported by the scanner
	 * through onSDCardScanningStateChange rather than by this task.
	 */
	private void startSDCardScan() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				mSdCardScanning.doClear();
				mSdCardScanning.startFileScanning();
			}
		};
		fileScanExecutorService.submit(task);
	}
	
	private void stopCurFileScan() {
		switch (mCurOperaType) {
		case SCAN_TYPE_FAST:
			stopFastScan();
			break;
		case SCAN_TYPE_SDCARD_SCAN:
			mSdCardScanning.stopScanning();
			break;
		}
	}
	
	private void stopFastScan() {
		switch (mFastScanCurStep) {
		case FAST_SCAN_STEP_PROCESS:
			stopProcessScan();
			break;
		}
		mIsRunning = false;
	}
	
	private void stopProcessScan() {
		
	}
	
	public void addObserver(FileOperaObserver observer) {
		if (observer != null) {
			synchronized (TAG) {
				mObservers.add(observer);
			}
		}
	}
	
	public void doClear() {
		mSdCardScanning.doClear();
	}
	
	public List getAppCaches() {
		return null;
	}
	
	public List getBigFilePathList() {
		return null;
	}
	
	/**
	 * Returns the path the SD card scanner is visiting during an SD card scan, and null for every
	 * other operation type.
	 */
	public String getCurOperaState() {
		String state = null;
		switch (mCurOperaType) {
		case SCAN_TYPE_FAST:
			switch (mFastScanCurStep) {
			case FAST_SCAN_STEP_PROCESS:
				break;
			}
			break;
		case SCAN_TYPE_SDCARD_SCAN:
			state = getCurSDCardScanFile();
			break;
		}
		return state;
	}
	
	public List getRunningAppInfos() {
		return null;
	}
	
	public int getScanType() {
		return mCurOperaType;
	}
	
	public List getTempFilePathList() {
		return null;
	}
	
	/**
	 * Only SCAN_TYPE_FAST is throttled; every other type always needs a scan.
	 */
	public boolean isNeedScan(int operaType) {
		boolean isNeedScan = true;
		long curTimeStamp = System.currentTimeMillis();
		switch (operaType) {
		
		case SCAN_TYPE_FAST:
			if (curTimeStamp - mLastestFastScanTime < INTERVAL_FAST_SCAN) {
				isNeedScan = false;
			}
			break;
		}
		return isNeedScan;
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}
	
	@Override
	public void onSDCardScanningStateChange(int state) {
		switch (state) {
		case FileSDCardScanning.STATE_SCAN_START:
		case FileSDCardScanning.STATE_DEL_START:
			if (mCurOperaType == SCAN_TYPE_SDCARD_SCAN || mCurOperaType == OPT_TYPE_SDCRAD) {
				doOperaStartCallback();
			}
			break;

		case FileSDCardScanning.STATE_SCAN_FINISH:
		case FileSDCardScanning.STATE_SCAN_FAIL:
		case FileSDCardScanning.STATE_DEL_FINISH:
			if (mCurOperaType == SCAN_TYPE_SDCARD_SCAN || mCurOperaType == OPT_TYPE_SDCRAD) {
				doOperaEndCallback();
			}
			break;
		}
	}
	
	public void removerObserver(FileOperaObserver observer) {
		if (observer != null) {
			synchronized (TAG) {
				mObservers.remove(observer);
			}
		}
	}
	
	/**
	 * While an operation runs, a repeat request of the same type only re-sends the start callback
	 * and a different type is ignored. A throttled request gets an immediate end callback.
	 * Otherwise mIsRunning is set before dispatch, so a second call arriving meanwhile takes the
	 * first branch.
	 */
	public void startFileOperation(int operaType) {
		t.a(TAG, "startFileOperation operaType:" + operaType);
		if (mIsRunning) {
			if (operaType == mCurOperaType) {
				doOperaStartCallback();
			}
			return;
		}
		
		if (!isNeedScan(operaType)) {
			doOperaEndCallback();
			return;
		}
		
		mIsRunning = true;
		switch (operaType) {
		case SCAN_TYPE_FAST:
			mCurOperaType = SCAN_TYPE_FAST;
			startFastScan();
			break;
		case SCAN_TYPE_SDCARD_SCAN:
			mCurOperaType = SCAN_TYPE_SDCARD_SCAN;
			startSDCardScan();
			break;
		case OPT_TYPE_FAST:
			mCurOperaType = OPT_TYPE_FAST;
			startOptimizeMobileMemory();
			break;
		case OPT_TYPE_SDCRAD:
			mCurOperaType = OPT_TYPE_SDCRAD;
			startOptimizeSDCardFile();
			break;
		}
	}
	
	/**
	 * Being public, this can be called outside startFileOperation; then mIsRunning and
	 * mCurOperaType are not updated, so the delete events reach observers only if mCurOperaType
	 * already is an SD card type.
	 */
	public void startOptimizeSDCardFile() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				doDelTempFile();
			}
		};
		fileScanExecutorService.submit(task);
	}
	
	public void stopDelSDCardFile() {
		
	}
	
	public void stopFileOperation() {
		stopCurFileScan();
	}
	
}
