/*
 * Holds one app's cache scan entry: package, title, icon, cache size and a cleaned flag. mIsClean
 * starts false and is set by the activity when that package is cleared. The adapter reads it for
 * the row state, and the activity's totals count only uncleaned entries.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.graphics.drawable.Drawable;

/*
 * 缓存信息（每个应用）
 */
public class AppCacheInfo {
	//应用缓存大小
	private long mCacheSize;
	
	//应用包名
	private String mPkgName;
	
	//应用名字（中文的名字）
	private String mAppTitle;
	
	//应用图标
	private Drawable mAppIcon;
	
	//是否已经清理
	private boolean mIsClean;

	public Drawable getmAppIcon() {
		return mAppIcon;
	}

	public String getmAppTitle() {
		return mAppTitle;
	}

	/**
	 * Read by the activity's descending comparator and by its totals.
	 */
	public long getmCacheSize() {
		return mCacheSize;
	}

	public String getmPkgName() {
		return mPkgName;
	}
	
	public boolean ismIsClean() {
		return mIsClean;
	}

	public void setmAppIcon(Drawable mAppIcon) {
		this.mAppIcon = mAppIcon;
	}

	public void setmAppTitle(String mAppTitle) {
		this.mAppTitle = mAppTitle;
	}

	public void setmCacheSize(long mCacheSize) {
		this.mCacheSize = mCacheSize;
	}

	public void setmIsClean(boolean mIsClean) {
		this.mIsClean = mIsClean;
	}

	public void setmPkgName(String mPkgName) {
		this.mPkgName = mPkgName;
	}
	
}
