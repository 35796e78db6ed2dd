/*
 * Lists running application processes along with their memory use, icon, label and system flag,
 * and hands them to the ScanThread base as RunningAppInfo entries. threadFun runs
 * queryRunningProcessNew2, which walks the running processes, skips system and own-app ones, and
 * keeps processes that resolve to an application and report nonzero memory. As each process is
 * handled, mProgressState and the current package and label are updated for the timer hooks to
 * read. queryRunningProcessNew and queryRunningAppInfo build the same list by other lookups: by
 * process name and by matching installed apps against getPkgsMap.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.cyvolio.appmarket.app.optimize.ScanThread;
import com.cyvolio.appmarket.app.optimize.ScanThread.OnScanThreadListener;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanAppProcessThread extends ScanThread{
	
	private static final String TAG = "ScanAppProcessThread";
	
	private static final long SLEEP_TIME = 30;
	private static final int SCAN_REPORT_PROGRESS_TIMER = 50;
	/**
	 * Static, so every instance shares these managers and each constructor replaces them.
	 */
	private static ActivityManager mActivityManager = null;
	private static PackageManager mPkgManager = null;
	
	private List mRunningAppProcessList = null;
	private int mTotalAppNum,mProcessNum;
	/**
	 * Last computed percentage, read as is by getScanProcess.
	 */
	private int mProgressState;
	private String mScanProcessName = "";
	private String mScanPkgName = "";
	
	
	public ScanAppProcessThread(Context context, OnScanThreadListener listener){
		super();
        mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        mPkgManager = context.getPackageManager();
		mRunningAppProcessList = new ArrayList();
		setListener(listener);
	}
	
    /**
     * Resets the list and the processed count; resertData resets the list and the scan names but
     * not the count.
     */
    public void clearRunningAppList() {  
    	if(mRunningAppProcessList!=null){
    		mRunningAppProcessList.clear();
    	}
    	mProcessNum = 0;
    }
    
    /**
     * Maps each package in a kept process's pkgList to one RunningAppInfo for that process, so
     * packages sharing a process share the same object. A package listed by two processes keeps
     * the later one.
     */
    private Map getPkgsMap(){
    	Map pkgsMap = new HashMap();
		List appProcesses = mActivityManager.getRunningAppProcesses();
		Iterator iterator = appProcesses.iterator();  
		while (iterator.hasNext()) {
			RunningAppProcessInfo appProcessInfo = (RunningAppProcessInfo) iterator.next();
			RunningAppInfo appInfo = new RunningAppInfo();
			String mRunningProcess = appProcessInfo.processName;
			// Skips the system server, phone, system UI, android.process* processes and this app's
			// own processes; queryRunningProcessNew2 and queryRunningProcessNew apply the same
			// list.
			if (mRunningProcess.equals("system") || mRunningProcess.equals("com.android.phone") || mRunningProcess.startsWith("android.process")
					|| mRunningProcess.equals("com.android.systemui") || mRunningProcess.startsWith("com.cyvolio.appmarket"))
				continue;
			int uid = appProcessInfo.uid;
			int pid = appProcessInfo.pid;
			appInfo.setmPid(pid);
			appInfo.setmUid(uid);
			int[] myMempid = new int[] { pid };
			Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
			// getTotalPss is in kilobytes; times 1024 gives bytes, e.g. 2048 kB becomes 2097152.
			long memSize = memoryInfo[0].getTotalPss() * 1024;
			String[] packageNameList = appProcessInfo.pkgList;
			appInfo.setmPrivateDirty(memSize);
			appInfo.setmProcessName(mRunningProcess);
			for(int i=0;i<packageNameList.length;i++){
				pkgsMap.put(packageNameList[i], appInfo);
			}
		}
		return pkgsMap;
    }
    
    /**
     * Progress here runs over installed apps rather than processes, and only apps whose package is
     * a key in the process map are added.
     */
    private void queryRunningAppInfo(){
		List<ApplicationInfo> packages = mPkgManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		Map pkgsMap = getPkgsMap();
		CommonUtil.logInfo(TAG,"pkgsMap size = "+pkgsMap.size());
		mTotalAppNum = packages.size();
		for (int i = 0; i < mTotalAppNum; i++) {
			mProcessNum++;
			// For example, the 3rd of 12 apps gives 300/12 = 25.
			mProgressState = mProcessNum*100/mTotalAppNum;
			ApplicationInfo packageInfo = (ApplicationInfo)packages.get(i);
			mScanPkgName = packageInfo.packageName;
			mScanProcessName = (String)packageInfo.loadLabel(mPkgManager);
			if(pkgsMap.containsKey(mScanPkgName)){
				RunningAppInfo appInfo = (RunningAppInfo) pkgsMap.get(mScanPkgName);	
				Drawable appIcon = packageInfo.loadIcon(mPkgManager);
				CharSequence appTitle = packageInfo.loadLabel(mPkgManager);
				appInfo.setmPkgName(mScanPkgName);
				appInfo.setmAppIcon(appIcon);
				// Fills in the shared map entry, so an app listed by a process with several
				// packages updates the same object.
				appInfo.setmAppTitle((String) appTitle);
				appInfo.setmIsSystemApp((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=0);
				mRunningAppProcessList.add(appInfo);
			}	
		}
    }
	@Override
	protected Object getCompleteResult() {
		QueryProcessResult result = new QueryProcessResult();
		result.mRunningAppList = mRunningAppProcessList;
		
		return result;
	}
	

	@Override
	protected int getProgressByTimer() {
		return getScanProcess();
	}

	@Override
	protected long getReportTimer() {
		return SCAN_REPORT_PROGRESS_TIMER;
	}

	@Override
	protected Object getStopResult() {
		// Null when the scan stopped before adding any process.
		QueryProcessResult result = null;
		if(mRunningAppProcessList!=null && mRunningAppProcessList.size()>0){
			result = new QueryProcessResult();
			result.mRunningAppList = mRunningAppProcessList;
		}
		return result;
	}

	@Override
	protected Object getTargerByTimer() {
		QueryProcessTarget target = new QueryProcessTarget();
		target.mAppName = mScanProcessName;
		target.mPkgName = mScanPkgName;
		return target;
	}
	
	private int getScanProcess() {
		return mProgressState;
	}
	

	
	/**
	 * The count and progress advance before the filters, so skipped processes still move progress
	 * toward 100.
	 */
	public void queryRunningProcessNew2() throws InterruptedException {
		if(isInterrupted())
			throw new InterruptedException();
		// Built once per scan and used to match each process's package list to an ApplicationInfo.
		PackagesInfo pkgsInfo = new PackagesInfo(CommonUtil.getAppContext());
		List runningAppProcesses = mActivityManager.getRunningAppProcesses();
		if (runningAppProcesses != null) {
			mTotalAppNum = runningAppProcesses.size();
			for (int i = 0; i < mTotalAppNum; i++) {
				if(isInterrupted())
					throw new InterruptedException();
				mProcessNum++;
				mProgressState = mProcessNum*100/mTotalAppNum;
				RunningAppProcessInfo appProcessInfo = (RunningAppProcessInfo) runningAppProcesses.get(i);
				String mRunningProcess = appProcessInfo.processName;
				String[] packageNameList = appProcessInfo.pkgList;
				if (mRunningProcess.equals("system") || mRunningProcess.equals("com.android.phone") || mRunningProcess.startsWith("android.process")
						|| mRunningProcess.equals("com.android.systemui") || mRunningProcess.startsWith("com.cyvolio.appmarket"))
					continue;

				// Processes for which PackagesInfo returns no application are skipped.
				ApplicationInfo info = pkgsInfo.getInfo(packageNameList);
				if(info ==null)
					continue;
				
				RunningAppInfo appInfo = new RunningAppInfo();
				appInfo.setmPid(appProcessInfo.pid);
				appInfo.setmUid(appProcessInfo.uid);

				int[] myMempid = new int[] { appProcessInfo.pid };
				Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
				long memSize = memoryInfo[0].getTotalPss() * 1024;
				// Processes reporting zero memory are left out, and the target name is only
				// updated for processes that are kept.
				if (memSize > 0) {
					appInfo.setmPrivateDirty(memSize);
					mScanPkgName = info.packageName;
					mScanProcessName = info.loadLabel(mPkgManager).toString();
					appInfo.setmPkgName(info.packageName);
					appInfo.setmAppIcon(info.loadIcon(mPkgManager));
					appInfo.setmAppTitle(info.loadLabel(mPkgManager).toString());
					appInfo.setmIsSystemApp((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
					appInfo.setmProcessName(mRunningProcess);
					mRunningAppProcessList.add(appInfo);
				}

			}

		}

	}
	
	/**
	 * Looks each process up by its process name as a package name, so names that are not package
	 * names throw NameNotFoundException and are only logged.
	 */
	public void queryRunningProcessNew() throws InterruptedException {
		if(isInterrupted())
			throw new InterruptedException();
		List runningAppProcesses = mActivityManager.getRunningAppProcesses();
		if (runningAppProcesses != null) {
			mTotalAppNum = runningAppProcesses.size();
			for (int i = 0; i < mTotalAppNum; i++) {
				if(isInterrupted())
					throw new InterruptedException();
				mProcessNum++;
				mProgressState = mProcessNum*100/mTotalAppNum;
				RunningAppProcessInfo appProcessInfo = (RunningAppProcessInfo) runningAppProcesses.get(i);
				String mRunningProcess = appProcessInfo.processName;
				CommonUtil.logInfo(TAG, "mRunningProcessList "+mRunningProcess);
				if (mRunningProcess.equals("system") || mRunningProcess.equals("com.android.phone") || mRunningProcess.startsWith("android.process")
						|| mRunningProcess.equals("com.android.systemui") || mRunningProcess.startsWith("com.cyvolio.appmarket"))
					continue;
				try {
					
					ApplicationInfo info = mPkgManager.getApplicationInfo(mRunningProcess, 0);
					RunningAppInfo appInfo = new RunningAppInfo();
					int pid = appProcessInfo.pid;
					int uid = appProcessInfo.uid;
					appInfo.setmPid(pid);
					appInfo.setmUid(uid);

					int[] myMempid = new int[] { pid };
					Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
					long memSize = memoryInfo[0].getTotalPss() * 1024;
					if (memSize > 0) {
						appInfo.setmPrivateDirty(memSize);
						mScanPkgName = info.packageName;
						mScanProcessName = (String) info.loadLabel(mPkgManager);
						Drawable appIcon = info.loadIcon(mPkgManager);
						CharSequence appTitle = info.loadLabel(mPkgManager);
						appInfo.setmPkgName(info.packageName);
						appInfo.setmAppIcon(appIcon);
						appInfo.setmAppTitle((String) appTitle);
						appInfo.setmIsSystemApp((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
						mRunningAppProcessList.add(appInfo);
						// Pauses 30 ms only after a process is added; skipped processes take no
						// pause.
						sleep(SLEEP_TIME);
					}

				} catch (PackageManager.NameNotFoundException e) {
					CommonUtil.logInfo(TAG, "get exception.."+mRunningProcess);
					e.printStackTrace();
				}

			}

		}

	}
	
	/**
	 * Prepares for a new scan by reusing the list object when one exists.
	 */
	public void resertData() {
		mScanProcessName = "";
		mScanPkgName = "";
		if (mRunningAppProcessList != null)
			mRunningAppProcessList.clear();
		else
			mRunningAppProcessList = new ArrayList();
	}
	@Override
	protected void threadFun() throws InterruptedException {
		// Only queryRunningProcessNew2 runs as the thread's work.
		queryRunningProcessNew2();
	}

	/**
	 * Payload for the complete and stop results; it holds RunningAppInfo entries.
	 */
	public static class QueryProcessResult {
		public List mRunningAppList;//运行中的应用列表
	}

	public static class QueryProcessTarget {
		public String mAppName;//当前扫描的应用名称
		public String mPkgName;//当前扫描的应用包名
	}

}
