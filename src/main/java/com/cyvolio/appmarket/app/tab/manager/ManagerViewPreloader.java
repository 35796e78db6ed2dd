/*
 * Keeps one shared preloader that scans installed apps on a background thread and splits them into
 * a user list and a system list through AppManager.getInstalldAppInfo. createInstance must run
 * before getInstance returns a non-null object. scanInstallApp starts the scan, and
 * waitScanInstallApp blocks until that thread ends, after which the two getters return the
 * complete lists.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ManagerViewPreloader {
	final private static String TAG = "ManagerViewPreloader";

	private static ManagerViewPreloader sInstance = null;

	List mUserAppList = null;
	List mSystemAppList = null;
	
	private Thread mScanInstallAppThread = null;
	Context mContext;

	// private constructor suppresses generation of a (public) default constructor
	private ManagerViewPreloader(Context context) {
		mContext = context;
	}

	/**
	 * 创建instance实例
	 * 
	 * @param context
	 */
	public static void createInstance(Context context) {
		// Only the first call stores its context; later calls are ignored while the instance
		// exists.
		if (sInstance == null)
			sInstance = new ManagerViewPreloader(context);
	}

	/**
	 * 获取instance实例
	 * 
	 * @return
	 */
	public static ManagerViewPreloader getInstance() {
		return sInstance;
	}

	/**
	 * 获取系统程序列表
	 * 预加载完成后，将返回非null值
	 * @return
	 */
	public List getSystemAppList() {
		return mSystemAppList;
	}

	/**
	 * 获取用户安装程序列表
	 * 预加载完成后，将返回非null值
	 * @return
	 */
	public List getUserAppList() {
		return mUserAppList;
	}

	/**
	 * 开启扫描程序线程
	 */
	public void scanInstallApp() {
		final Context context = mContext;

		mScanInstallAppThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Both lists are assigned before the scan fills them, so a getter called mid-scan
				// may return a non-null but partly filled list.
				mUserAppList = new ArrayList<>();
				mSystemAppList = new ArrayList<>();
				AppManager.getInstalldAppInfo(context, mUserAppList, mSystemAppList);
			}
		});

		mScanInstallAppThread.start();

	}
	
	/**
	 * 等待完成
	 */
	public void waitScanInstallApp() {
		// If no scan was started or it already finished, this returns at once.
		if (mScanInstallAppThread != null && mScanInstallAppThread.isAlive()) {
			try {
				mScanInstallAppThread.join();
			} catch (InterruptedException e) {
				// On interruption the method returns without waiting further, so the scan may
				// still be running.
				e.printStackTrace();
			}
		}
	}
}
