/*
 * Runs two one-shot cleanup jobs, each on a new background thread: freeing app caches through the
 * package manager, and killing the background processes of a list of running apps. A lazily
 * created singleton holds the package and activity managers taken from the shared app context. The
 * cache job stores its caller's listener in a static field, and the shared static observer reports
 * to that field, so a second cleanCacheOneKey call replaces the listener of a run still in
 * progress.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.cyvolio.appmarket.util.CommonUtil;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class SimpleCleanThreadUtil {
	protected static final String TAG = "SimpleCleanThreadUtil";

	/**
	 * Volatile so that the double-checked lock in getInstance gives other threads a fully built
	 * instance.
	 */
	private static volatile SimpleCleanThreadUtil mInstance = null;
	PackageManager mPkgManager = null;
	ActivityManager mActivityManager = null;

	static CleanCacheDoneListener mCacheListener = null;

	private SimpleCleanThreadUtil() {
		mPkgManager = CommonUtil.getContext().getPackageManager();
		mActivityManager = (ActivityManager) CommonUtil.getContext().getSystemService(
				Context.ACTIVITY_SERVICE);
	}

	public static SimpleCleanThreadUtil getInstance() {
		if (mInstance == null) {
			synchronized (SimpleCleanThreadUtil.class) {
				if (mInstance == null) {
					mInstance = new SimpleCleanThreadUtil();
				}
			}
		}
		return mInstance;
	}

	/**
	 * One observer is shared by every cache run. It forwards the outcome the package manager
	 * reports to whichever listener cleanCacheOneKey stored last.
	 */
	static IPackageDataObserver.Stub mDeleteCacheOneKeyListener = new IPackageDataObserver.Stub() {
		@Override
		public void onRemoveCompleted(String pkgName, boolean succeeded) {
			CommonUtil.log(TAG, "mDeleteCacheOneKeyListener pkgName= " + pkgName);
			mCacheListener.onCompleted(succeeded);
		}
	};

	/**
	 * Returns the total size of the data partition in bytes, as block size times block count. The
	 * long cast before multiplying keeps 4096-byte blocks times 8,000,000 blocks (32,768,000,000)
	 * from overflowing int arithmetic.
	 */
	static long getEnvironmentSize() {
		String sDataDir = Environment.getDataDirectory().getPath();
		StatFs sCorePath = new StatFs(sDataDir);
		long sCoreAllBlocks = (long) sCorePath.getBlockSize()
				* sCorePath.getBlockCount();
		return sCoreAllBlocks;
	}

	public void cleanCacheOneKey(CleanCacheDoneListener e) {
		mCacheListener = e;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// freeStorageAndNotify is hidden, so it is called by reflection,
				// asking for almost the whole data partition to force the caches out
				try {
					Method fRelease = mPkgManager.getClass().getMethod(
							"freeStorageAndNotify", long.class,
							IPackageDataObserver.class);
					Long t = getEnvironmentSize() - 1;
					fRelease.invoke(mPkgManager, t, mDeleteCacheOneKeyListener);
				} catch (Exception e) {
					e.printStackTrace();
					if (mCacheListener != null) {
						mCacheListener.onCompleted(false);
					}
				}
			}
		};
		new Thread(r).start();
	}

	public interface CleanCacheDoneListener {
		public void onCompleted(boolean succeeded);
	}

	public interface CleanProcessDoneListener {
		public void onCompleted(boolean succeeded);
	}

	/**
	 * The list must hold RunningAppInfo elements, because the raw list is iterated as that type. A
	 * null or empty list, and entries with an empty package name, are skipped, and the listener is
	 * still told true.
	 */
	public void cleanProcessOneKey(final List list,
			final CleanProcessDoneListener e) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// kill the background processes of every listed app
				if (list != null && list.size() > 0) {
					Iterator<RunningAppInfo> iter = list.iterator();
					while (iter.hasNext()) {
						RunningAppInfo pkg = iter.next();
						String pkgName = pkg.getmPkgName();
						if (TextUtils.isEmpty(pkgName)) {
							continue;
						}
						mActivityManager.killBackgroundProcesses(pkgName);
					}
				}
				e.onCompleted(true);
			}
		};
		new Thread(r).start();
	}

}
