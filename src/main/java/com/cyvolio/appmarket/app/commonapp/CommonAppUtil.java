package com.cyvolio.appmarket.app.commonapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the run records the push process's CommonAppServer keeps in CommonAppDataBase: the run
 * count of an app is the number of samples within CommonAppServer.KEEP_TIME in which one of its
 * processes was running.
 */
public class CommonAppUtil {
	/** 运行次数达到此值即视为常用应用 */
	public static final int COMMON_APP_RUN_COUNT = 10;

	/** 运行次数缓存的有效时间：1分钟 */
	private static final long CACHE_TIME = 60 * 1000L;

	private static CommonAppUtil mInstance;

	private CommonAppDataBase mDataBase;

	private HashMap<String, Integer> mRunCounts;

	private long mRunCountsTime;

	private CommonAppUtil(Context context) {
		mDataBase = new CommonAppDataBase(context.getApplicationContext());
	}

	public static synchronized void createInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CommonAppUtil(context);
		}
	}

	public static CommonAppUtil getInstance() {
		return mInstance;
	}

	/**
	 * An app the server marks as common stays common; otherwise its local run count decides.
	 */
	public boolean isCommonApp(String packageName, boolean serverCommon) {
		if (serverCommon) {
			return true;
		}
		return getAppRunCount(packageName) >= COMMON_APP_RUN_COUNT;
	}

	public int getAppRunCount(String packageName) {
		if (packageName == null) {
			return 0;
		}
		Integer count = loadRunCounts().get(packageName);
		return count == null ? 0 : count.intValue();
	}

	private synchronized HashMap<String, Integer> loadRunCounts() {
		long now = System.currentTimeMillis();
		if (mRunCounts == null || now - mRunCountsTime > CACHE_TIME) {
			HashMap<String, Integer> counts = new HashMap<String, Integer>();
			ArrayList records = mDataBase.queryAllRecord(now - CommonAppServer.KEEP_TIME);
			if (records != null) {
				for (Object object : records) {
					String name = ((CommonAppDataBase.Record) object).processName;
					if (name == null) {
						continue;
					}
					Integer count = counts.get(name);
					counts.put(name, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
				}
			}
			mRunCounts = counts;
			mRunCountsTime = now;
		}
		return mRunCounts;
	}
}
