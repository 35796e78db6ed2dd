/*
 * Queues installed-app records and computes a gcid for each one's installed APK on a background
 * thread, storing the results through AppInfoPreferenceCache.saveGcid. Callers add tasks with
 * addGcidCalcTask, and doAllGcidCalcTask then drains the shared queue in one batch.
 */
package com.cyvolio.appmarket.app.tab.manager;

import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class AppGcidCalculator {
	private static final String TAG = "AppGcidCalculator";
	
	/**
	 * Tasks pile up here until doAllGcidCalcTask runs, which takes every queued entry off the list
	 * and hands them to its worker thread.
	 */
	static ArrayList sAppInfoList = new ArrayList();
	
	public static void addGcidCalcTask(MyInstalledAppInfo appInfo) {
		synchronized (sAppInfoList) {
			sAppInfoList.add(appInfo);
		}
	}
	
	public static void doAllGcidCalcTask() {
		
		CommonUtil.log(TAG, "doAllGcidCalcTask, task size = " + sAppInfoList.size());
		
		// This size check runs outside the lock, so it is only a shortcut; the copy-and-clear
		// below is what actually takes the tasks.
		if (sAppInfoList.size() == 0) {
			return;
		}
		
		// Copying under the lock lets addGcidCalcTask keep queueing while the thread works on its
		// own list.
		final ArrayList tasks;
		synchronized (sAppInfoList) {
			tasks = new ArrayList(sAppInfoList);
			sAppInfoList.clear();
		}
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (Iterator it = tasks.iterator(); it.hasNext();) {
					MyInstalledAppInfo appInfo = (MyInstalledAppInfo) it.next();
					
					String gcid = DownloadService.calFileGcid(appInfo.installdPath);
					// A null or shorter-than-40 result is stored as "", which getGcidByApkPath
					// treats as not cached and recomputes.
					if (gcid == null || gcid.length() < 40) {
						gcid = "";
					}
					
					AppInfoPreferenceCache.saveGcid(CommonUtil.getContext(), appInfo, gcid);
				}
				
				tasks.clear();
			}
		});
		
		// Runs at minimum priority, so the scheduler favors other threads over this file hashing.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
}
