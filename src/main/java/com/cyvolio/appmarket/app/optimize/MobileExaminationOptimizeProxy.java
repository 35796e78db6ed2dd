/*
 * Keeps one shared instance between the scan and optimize managers and the UI. It receives their
 * callbacks, stores the latest process, cache and residue scan results, and derives a score and a
 * total reclaimable size from them. Each callback is passed on to the registered observers unless
 * isLaunchByPC is set. mCurOperaStep moves from OPER_UNDO through scan start and finish to
 * optimize start and finish, and the start methods check it: an optimize can only begin after a
 * scan has finished, and a new scan only from idle or, after an optimize, once isNeedOpera allows.
 * The optimize manager reads the lists to clear through the data-provider methods, and each
 * optimize step nulls the matching result.
 */
package com.cyvolio.appmarket.app.optimize;

import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueInfo;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.ScanAppResidueThread;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationManager;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationManager.MobileExaminationObserver;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileOptimizeManager;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileOptimizeManager.MobileOptimizeDataProvider;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileOptimizeManager.MobileOptimizeObserver;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.AppCacheInfo;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.RunningAppInfo;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppCacheThread;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppProcessThread;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 手机体检与优化相关模块的代理
 * 
 */
public class MobileExaminationOptimizeProxy implements
		MobileExaminationObserver, MobileOptimizeDataProvider,
		MobileOptimizeObserver {

	private static final String TAG = "MobileExaminationOptimizeProxy";

	/**
	 * Values of mCurOperaStep; the start and stop methods compare against them to decide whether a
	 * request is allowed.
	 */
	public static final int OPER_UNDO = 200;
	public static final int OPER_SCAN_START = 201;
	public static final int OPER_SCAN_FINISH = 202;
	public static final int OPER_OPTIMIZE_START = 203;
	public static final int OPER_OPTIMIZE_FINISH = 204;
	/**
	 * When true, callbacks still update this object's state but none reach the UI observers;
	 * onOptimizeFinish turns it back off.
	 */
	public static boolean isLaunchByPC = false;
	private static volatile MobileExaminationOptimizeProxy mInstance = null;

	/**
	 * One minute; the minimum gap after an optimize finishes before isNeedOpera lets a new scan
	 * start.
	 */
	private static final long OPER_INTERVAL = 1000 * 60;

	/**
	 * Score shown to the user; starts at 100 and is recomputed by updatePoint when a scan result
	 * arrives or an optimize step drops one.
	 */
	private int mCurPoint = 100;
	private String mCurOperaObj = "";
	/**
	 * Cached sum of cache, process and residue sizes; zero means not yet computed, so
	 * getRabbishTotalSize recomputes it lazily.
	 */
	private long mRabbishTotalSize = 0;
	/**
	 * Zero until the first optimize finishes, so isNeedOpera is true before then.
	 */
	private long lastOperFinishTime = 0;

	private boolean isScanStopped = false;
	private boolean isOptimizeStopped = false;

	private int mCurOperaStep = OPER_UNDO;
	private MobileExaminationManager mExaminationManager;
	private MobileOptimizeManager mOptimizeManager;

	MobileExaminationObserver mMobileExaminationObserver;
	MobileOptimizeObserver mMobileOptimizeObserver;

	/**
	 * Latest progress from whichever scan sent a step-40 update; shared by all three scan kinds.
	 */
	private int mProgress;
	private ScanAppProcessThread.QueryProcessResult mQueryProcessResult;
	private ScanAppCacheThread.QueryCacheResult mQueryCacheResult;
	private ScanAppResidueThread.Result mQueryAppResidueResult;

	private MobileExaminationOptimizeProxy() {
		// Both managers call back into this object, which is the examination observer as well as
		// the optimize observer and data provider.
		mExaminationManager = new MobileExaminationManager(this);
		mOptimizeManager = new MobileOptimizeManager(this, this);
	}

	/**
	 * Score = (free/total memory + 0.2) * 50 + (100 - running app count) * 0.5, truncated.
	 * Example: 1 GB free of 4 GB with 30 apps gives (0.25 + 0.2) * 50 = 22.5 plus 70 * 0.5 = 35,
	 * so 57.5 becomes 57. With no process result the count is 0; over 100 apps makes the second
	 * term negative.
	 */
	private int computerPoint() {
		int count = 0;
		if (mQueryProcessResult != null) {
			count = mQueryProcessResult.mRunningAppList.size();
		}

		// 当前分数 = (空闲内存/总内存+0.2)*50 + (100-运行进程数)*0.5
		double point = (double) CommonUtil.getAvailableMemory()
				* 1.0
				/ ((double) CommonUtil.getTotalMemory() * 1.0) + 0.2;
		double runningPorcess = (100 - count) * 0.5;
		double pointValue = point * 50 + runningPorcess;

		CommonUtil.log("ME", String.valueOf(pointValue));
		return (int) pointValue;
	}

	private void doExaminationFinish() {
		// Acts only while a scan is running, so a repeated finish or stop callback does not
		// recompute the total.
		if (mCurOperaStep == OPER_SCAN_START) {
			mCurOperaStep = OPER_SCAN_FINISH;
			// 算一次垃圾总数
			mRabbishTotalSize = getCacheSize() + getProcessUseSize()
					+ getResideUseSize();
		}
	}

	private void doOptimizeFinish() {
		CommonUtil.log("ME", "onOptimizeFinish");
		// Acts only while an optimize runs; clearing all three results makes the data-provider
		// methods return null and the size getters zero until the next scan.
		if (mCurOperaStep == OPER_OPTIMIZE_START) {
			mQueryAppResidueResult = null;
			mQueryCacheResult = null;
			mQueryProcessResult = null;
			mCurOperaStep = OPER_OPTIMIZE_FINISH;
		}
	}

	/**
	 * Double-checked locking on the volatile field creates the instance once, even with concurrent
	 * first calls.
	 */
	public static MobileExaminationOptimizeProxy getInstance() {
		if (mInstance == null) {
			synchronized (TAG) {
				if (mInstance == null) {
					mInstance = new MobileExaminationOptimizeProxy();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Step 40 carries an Integer progress, 41 a target whose app name becomes the current object,
	 * and 43 or 44 the full cache result, which replaces the stored one and rescores.
	 */
	private void refreshCacheScan(int scanStep, Object data) {
		switch (scanStep) {
		case 40:
			mProgress = (Integer) data;
			break;
		case 41:
			ScanAppCacheThread.QueryCacheTarget target = (ScanAppCacheThread.QueryCacheTarget) data;
			mCurOperaObj = target.mAppName;
			break;
		case 43:
		case 44:
			mQueryCacheResult = (ScanAppCacheThread.QueryCacheResult) data;
			updatePoint();
			break;
		}
	}

	/**
	 * Same step handling as refreshCacheScan; the running-app count in the stored result feeds the
	 * score.
	 */
	private void refreshProcessScan(int scanStep, Object data) {
		switch (scanStep) {
		case 40:
			mProgress = (Integer) data;
			break;
		case 41:
			ScanAppProcessThread.QueryProcessTarget target = (ScanAppProcessThread.QueryProcessTarget) data;
			mCurOperaObj = target.mAppName;
			break;
		case 43:
		case 44:
			mQueryProcessResult = (ScanAppProcessThread.QueryProcessResult) data;
			updatePoint();
			break;
		}
	}

	/**
	 * Here step 41 carries a plain String, and step 42 adds each found item to a list created on
	 * first use, so partial results build up before the scan ends.
	 */
	private void refreshResidueScan(int scanStep, Object data) {
		switch (scanStep) {
		case 40:
			mProgress = (Integer) data;
			break;
		case 41:
			mCurOperaObj = (String) data;
			break;
		case 42:
			if (mQueryAppResidueResult == null) {
				mQueryAppResidueResult = new ScanAppResidueThread.Result();
				mQueryAppResidueResult.list = new ArrayList<AppResidueInfo>();
			}
			ScanAppResidueThread.Target residueTarget = (ScanAppResidueThread.Target) data;
			mQueryAppResidueResult.list.add(residueTarget.appResidueInfo);
			break;
		case 43:
		case 44:
			// The list built from step-42 items is emptied, then replaced by the final result that
			// step 43 or 44 carries.
			if (mQueryAppResidueResult != null
					&& mQueryAppResidueResult.list != null) {
				mQueryAppResidueResult.list.clear();
			}
			mQueryAppResidueResult = (ScanAppResidueThread.Result) data;
			updatePoint();
			break;
		}
	}

	private void updatePoint() {
		mCurPoint = computerPoint();
	}

	public ScanAppCacheThread.QueryCacheResult getCacheResult() {
		return mQueryCacheResult;
	}

	/**
	 * Sums getmCacheSize over the stored cache list; 0 when no cache result is held.
	 */
	public long getCacheSize() {
		long totalSize = 0;
		if (mQueryCacheResult != null) {
			int len = mQueryCacheResult.mCacheList.size();
			for (int i = 0; i < len; ++i) {
				AppCacheInfo info = (AppCacheInfo) mQueryCacheResult.mCacheList.get(i);
				totalSize += info.getmCacheSize();
			}
		}
		return totalSize;
	}

	public int getCurExaminationTask() {
		return mExaminationManager.getCurTask();
	}

	public String getCurOperObj() {
		return mCurOperaObj;
	}

	public int getCurOperaStep() {
		return mCurOperaStep;
	}

	public int getCurOptimizeTask() {
		return mOptimizeManager.getCurTask();
	}

	@Override
	public List getNeedClearProcessList() {
		// Returns null, not an empty list, when no process result is held or its list is empty.
		if (mQueryProcessResult == null || mQueryProcessResult.mRunningAppList == null
				|| mQueryProcessResult.mRunningAppList.size() == 0) {
			return null;
		}

		return mQueryProcessResult.mRunningAppList;
	}

	@Override
	public ArrayList getNeedClearResidueList() {
		if (mQueryAppResidueResult == null || mQueryAppResidueResult.list == null
				|| mQueryAppResidueResult.list.size() == 0) {
			return null;
		}

		return mQueryAppResidueResult.list;
	}

	public int getOptimizeState(int taskType) {
		return mOptimizeManager.getTaskState(taskType);
	}

	public int getPoint() {
		return mCurPoint;
	}

	public ScanAppProcessThread.QueryProcessResult getProcessResult() {
		return mQueryProcessResult;
	}

	/**
	 * Adds up getmPrivateDirty of every running app in the stored result; 0 without a result.
	 */
	public long getProcessUseSize() {
		long totalSize = 0;
		if (mQueryProcessResult != null) {
			int len = mQueryProcessResult.mRunningAppList.size();
			for (int i = 0; i < len; ++i) {
				RunningAppInfo info = (RunningAppInfo) mQueryProcessResult.mRunningAppList
						.get(i);
				totalSize += (long) info.getmPrivateDirty();
			}
		}
		return totalSize;
	}

	public long getRabbishTotalSize() {
		// Zero counts as not computed, so a real total of zero is recomputed on each call.
		if (mRabbishTotalSize == 0) {
			mRabbishTotalSize = getCacheSize() + getProcessUseSize()
					+ getResideUseSize();
		}
		return mRabbishTotalSize;
	}

	public long getResideUseSize() {
		long totalSize = 0;
		if (mQueryAppResidueResult != null) {
			int len = mQueryAppResidueResult.list.size();
			for (int i = 0; i < len; ++i) {
				AppResidueInfo info = (AppResidueInfo) mQueryAppResidueResult.list.get(i);
				totalSize += info.residueDirFileSize;
			}
		}
		return totalSize;
	}

	public ScanAppResidueThread.Result getResidueResult() {
		return mQueryAppResidueResult;
	}

	/**
	 * Scan types here are 0 process, 1 cache and 2 residue, unlike the 1, 2 and 7 of
	 * onExaminationStateChange. A negative type, state 4, any state other than 1 or 2, an unknown
	 * type or a missing result gives null; otherwise the param holds the item count and summed
	 * size.
	 */
	public ScanStateParam getScanResultState(int scanType) {
		if (scanType < 0) {
			return null;
		}
		ScanStateParam param = null;
		int scanState = getScanState(scanType);
		if (scanState == 4) {
			return null;
		} else if (scanState == 2 || scanState == 1) {
			switch (scanType) {
			case 0:
				if (mQueryProcessResult != null) {
					List<RunningAppInfo> list = mQueryProcessResult.mRunningAppList;
					if (list != null) {
						param = new ScanStateParam(list.size(),
								getProcessUseSize(), 0);
					}
				}
				break;
			case 1:
				if (mQueryCacheResult != null) {
					List<AppCacheInfo> list = mQueryCacheResult.mCacheList;
					if (list != null) {
						param = new ScanStateParam(list.size(),
								getCacheSize(), 0);
					}
				}
				break;
			case 2:
				if (mQueryAppResidueResult != null) {
					List<AppResidueInfo> list = mQueryAppResidueResult.list;
					if (list != null) {
						param = new ScanStateParam(list.size(),
								getResideUseSize(), 0);
					}
				}
				break;
			}
			if (param != null) {
				// State 1 reports the shared mProgress, state 2 reports 100.
				if (scanState == 1) {
					param.mScanProgress = mProgress;
				} else {
					param.mScanProgress = 100;
				}
			}
		}
		return param;
	}

	public int getScanState(int type) {
		return mExaminationManager.getTaskState(type);
	}

	/**
	 * True if the last scan was stopped by the user or OPER_INTERVAL has passed since the last
	 * optimize finished.
	 */
	public boolean isNeedOpera() {
		return isScanStopped
				|| (System.currentTimeMillis() - lastOperFinishTime) >= OPER_INTERVAL;
	}

	public boolean isOptimizeStopped() {
		return isOptimizeStopped;
	}

	public boolean isScanFailed() {
		return mExaminationManager.isScanFailed();
	}

	public boolean isScanStopped() {
		return isScanStopped;
	}

	@Override
	public void onExaminationFinish() {
		// Runs before forwarding so observers reading getRabbishTotalSize see the new total.
		doExaminationFinish();

		if (mMobileExaminationObserver != null && !isLaunchByPC) {
			mMobileExaminationObserver.onExaminationFinish();
		}
	}

	@Override
	public void onExaminationStart() {
		mCurOperaStep = OPER_SCAN_START;

		if (mMobileExaminationObserver != null && !isLaunchByPC) {
			mMobileExaminationObserver.onExaminationStart();
		} else {
			CommonUtil.log("ME",
					"MobileExaminationOptimizeProxy:onExaminationStart error");
		}
	}

	@Override
	public void onExaminationStateChange(int type, int scanStep, Object data) {
		// Types 2, 1 and 7 update the cache, process and residue results; every type, handled or
		// not, is then forwarded.
		switch (type) {
		case 2:
			refreshCacheScan(scanStep, data);
			break;
		case 1:
			refreshProcessScan(scanStep, data);
			break;
		case 7:
			refreshResidueScan(scanStep, data);
			break;
		}

		if (mMobileExaminationObserver != null && !isLaunchByPC) {
			mMobileExaminationObserver.onExaminationStateChange(type, scanStep,
					data);
		}
	}

	@Override
	public void onExaminationStop(int type, Object obJ) {
		// A stop is treated as a final step-44 update, so the partial result in obJ is stored and
		// scored before the scan is closed.
		onExaminationStateChange(type, 44, obJ);

		doExaminationFinish();

		if (mMobileExaminationObserver != null && !isLaunchByPC) {
			mMobileExaminationObserver.onExaminationStop(type, obJ);
		} else {
			CommonUtil.log("ME",
					"MobileExaminationOptimizeProxy:onExaminationStop error");
		}
	}

	@Override
	public void onOptimizeFinish() {
		// The finish time gates isNeedOpera and is also saved through the PC helper.
		lastOperFinishTime = System.currentTimeMillis();
		// 记录本次优化完成时间
		MobileExaminationOptimizePCHelper mem = MobileExaminationOptimizePCHelper.getInstance();
		mem.setExaminationOptimizeTime(lastOperFinishTime);
		
		doOptimizeFinish();

		if (mMobileOptimizeObserver != null && !isLaunchByPC) {
			mMobileOptimizeObserver.onOptimizeFinish();
		} else if (isLaunchByPC) {
			// A PC-launched run ends here, so later callbacks reach the UI observers again.
			isLaunchByPC = false;
		}
	}

	@Override
	public void onOptimizeStart() {
		mCurOperaStep = OPER_OPTIMIZE_START;

		if (mMobileOptimizeObserver != null && !isLaunchByPC) {
			mMobileOptimizeObserver.onOptimizeStart();
		} else {
			CommonUtil.log("ME",
					"MobileExaminationOptimizeProxy: onOptimizeStart error");
		}
	}

	@Override
	public void onOptimizeStateChange(int type) {
		// Types 2, 1 and 4 drop the cache, process and residue results as each is cleaned, and the
		// score is recomputed.
		switch (type) {
		case 2:
			mQueryCacheResult = null;
			updatePoint();
			break;
		case 1:
			mQueryProcessResult = null;
			updatePoint();
			break;
		case 4:
			mQueryAppResidueResult = null;
			updatePoint();
			break;
		}

		if (mMobileOptimizeObserver != null && !isLaunchByPC) {
			mMobileOptimizeObserver.onOptimizeStateChange(type);
		}
	}

	@Override
	public void onOptimizeStop() {
		doOptimizeFinish();

		if (mMobileOptimizeObserver != null && !isLaunchByPC) {
			mMobileOptimizeObserver.onOptimizeStop();
		}
	}

	/**
	 * Stops both managers and returns to OPER_UNDO so startMobileExamination accepts a new scan;
	 * the score is left as it was.
	 */
	public void reset() {
		mExaminationManager.stopExamination();
		mOptimizeManager.stopOptimize();

		mCurOperaStep = OPER_UNDO;

		mQueryAppResidueResult = null;
		mQueryCacheResult = null;
		mQueryProcessResult = null;

		mCurOperaObj = "";

		mRabbishTotalSize = 0;
	}

	/**
	 * Like reset, but uses the managers' InUI stop calls and also puts the score back to 100.
	 */
	public void resetInUI() {
		mExaminationManager.stopExaminationInUI();
		mOptimizeManager.stopOptimizeInUI();

		mCurOperaStep = OPER_UNDO;

		mQueryAppResidueResult = null;
		mQueryCacheResult = null;
		mQueryProcessResult = null;

		mCurOperaObj = "";

		mCurPoint = 100;

		mRabbishTotalSize = 0;
	}

	public void setMobileExaminationOptimizeObserver(
			MobileExaminationObserver examinationObserver,
			MobileOptimizeObserver optimizeObserver) {
		mMobileExaminationObserver = examinationObserver;
		mMobileOptimizeObserver = optimizeObserver;
	}

	public boolean startMobileExamination(List<Integer> typeList) {

		boolean bSuccess = false;

		// From OPER_UNDO a scan may start; after an optimize it also needs isNeedOpera. In any
		// other phase false is returned, yet isScanStopped is still cleared below.
		if (mCurOperaStep == OPER_UNDO) {
			bSuccess = mExaminationManager.startExamination(typeList);
		} else if (mCurOperaStep == OPER_OPTIMIZE_FINISH) {
			// 优化完成后，需满足 isNeedOpera() 才能重新扫描
			if (isNeedOpera()) {
				bSuccess = mExaminationManager.startExamination(typeList);
			}
		}

		isScanStopped = false;

		if (bSuccess) {
			// Forces the total size to be recomputed from the new results.
			mRabbishTotalSize = 0;
		}
		
		return bSuccess;
	}

	public boolean startMobileOptimize(List<Integer> typeList) {

		boolean bSuccess = false;

		// An optimize needs a finished scan, whose results the data-provider methods hand to the
		// optimize manager.
		if (mCurOperaStep == OPER_SCAN_FINISH) {
			bSuccess = mOptimizeManager.startOptimize(typeList);
			isOptimizeStopped = false;
		}

		return bSuccess;
	}

	public void stopMobileExamination() {

		// Marking the scan finished lets startMobileOptimize use the partial results, and
		// isScanStopped lets the next scan skip the interval check.
		if (mCurOperaStep == OPER_SCAN_START) {
			mExaminationManager.stopExamination();
			isScanStopped = true;
			mCurOperaStep = OPER_SCAN_FINISH;
		} else {
			CommonUtil.log("ME",
					"MobileExaminationOptimizeProxy:stopMobileExamination error");
		}
	}

	public void stopMobileOptimize() {
		// Only flags the stop; the step itself is changed by doOptimizeFinish from the optimize
		// callbacks.
		if (mCurOperaStep == OPER_OPTIMIZE_START) {
			mOptimizeManager.stopOptimize();
			isOptimizeStopped = true;
		} else {
			CommonUtil.log("ME",
					"MobileExaminationOptimizeProxy: stopMobileOptimize error");
		}
	}

	/**
	 * Snapshot from getScanResultState: found item count, their total size, and scan progress (100
	 * once finished).
	 */
	public static class ScanStateParam {
		int mFindFileTotalNum;
		long mFindFileTotalSize;
		int mScanProgress;

		public ScanStateParam(int fileTotalNum, long fileTotalSize, int progress) {
			mFindFileTotalNum = fileTotalNum;
			mFindFileTotalSize = fileTotalSize;
			mScanProgress = progress;
		}
	}
}
