/*
 * Derives download and saved sizes, plus their formatted strings, from an AppInfo's full size and
 * its optional patch or zip package.
 */
package com.cyvolio.appmarket.app.tab.manager;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.util.CommonUtil;

public class AppInfoCache {
	public long mDownloadSize;
	public long mSavedSize;
	public String mFileSize = "";
	public String mPatchSize = "";
	public String mZipSize = "";
	public String mSaveSizeStr = "";
	
	/**
	 * With size 10,000,000 and a 2,000,000-byte patch, mDownloadSize is 2,000,000 and mSavedSize
	 * is 8,000,000. With neither a patch nor a zip, only mFileSize changes, and the other fields
	 * keep their earlier values (0 and "" on a new object).
	 */
	public void calculateCache(AppInfo appInfo) {
		mFileSize = CommonUtil.formatSize(appInfo.size);
		// a patch takes precedence over a zip package when computing the download size
		if (appInfo.patchInfo != null) {
			mPatchSize = CommonUtil.formatSize(appInfo.patchInfo.size);
			mDownloadSize = appInfo.patchInfo.size;
			mSavedSize = appInfo.size - appInfo.patchInfo.size;
			mSaveSizeStr = CommonUtil.formatSize(mSavedSize);
		} else if (appInfo.zipInfo != null) {
			mZipSize = CommonUtil.formatSize(appInfo.zipInfo.size);
			mDownloadSize = appInfo.zipInfo.size;
			mSavedSize = appInfo.size - appInfo.zipInfo.size;
			mSaveSizeStr = CommonUtil.formatSize(mSavedSize);
		}
	}
}
