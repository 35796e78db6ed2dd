/*
 * Holds one running app's package, icon, title, process, uid, pid, private dirty memory and system
 * flag for the process list. Equality and hashing use only the package name. Two entries for
 * different processes of one package therefore count as equal and collapse into one in hash-based
 * collections.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.graphics.drawable.Drawable;

public class RunningAppInfo {
	
	private String mPkgName;
	private Drawable mAppIcon;
	private String mAppTitle;
	private String mProcessName;
	private int mUid;
	private int mPid;
	private long mPrivateDirty;

	/**
	 * Decides which adapter section lists the entry: true for system, false for user.
	 */
	private boolean mIsSystemApp;
	
	public RunningAppInfo() {
	}

	public Drawable getmAppIcon() {
		return mAppIcon;
	}

	public void setmAppIcon(Drawable mAppIcon) {
		this.mAppIcon = mAppIcon;
	}

	public String getmAppTitle() {
		return mAppTitle;
	}

	public void setmAppTitle(String mAppTitle) {
		this.mAppTitle = mAppTitle;
	}

	public String getmProcessName() {
		return mProcessName;
	}

	public void setmProcessName(String mProcessName) {
		this.mProcessName = mProcessName;
	}

	public int getmUid() {
		return mUid;
	}

	public void setmUid(int mUid) {
		this.mUid = mUid;
	}

	public int getmPid() {
		return mPid;
	}

	public void setmPid(int mPid) {
		this.mPid = mPid;
	}
	
		
	public long getmPrivateDirty() {
		return mPrivateDirty;
	}

	public void setmPrivateDirty(long mPrivateDirty) {
		this.mPrivateDirty = mPrivateDirty;
	}

	public boolean ismIsSystemApp() {
		return mIsSystemApp;
	}

	public void setmIsSystemApp(boolean mIsSystemApp) {
		this.mIsSystemApp = mIsSystemApp;
	}

	public String getmPkgName() {
		return mPkgName;
	}

	public void setmPkgName(String mPkgName) {
		this.mPkgName = mPkgName;
	}

	@Override
	public int hashCode() {
		// mPkgName must be set before hashing or comparing, or these calls throw
		// NullPointerException.
		return this.mPkgName.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// A null package name on the other entry just yields false.
		if (o instanceof RunningAppInfo) {
			RunningAppInfo info = ((RunningAppInfo) o);
			String pkgName = info.mPkgName;
			if (this.mPkgName.equals(pkgName)) {
				return true;
			}
		}
		return false;
	}
	
}
