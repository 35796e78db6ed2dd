/*
 * Collects files larger than the FileScanUtil big-file threshold as SystemGarbageFile entries with
 * size 0; getBigFiles returns null rather than an empty list when none were found.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import java.util.ArrayList;
import java.util.List;

public class ClassifyBigFile{
	private List mBigFileList;//大文件检查
	
	public ClassifyBigFile() {
		super();
		mBigFileList = new ArrayList();
	}

	public boolean bigFileCheck(String filePath) {
		if (FileScanUtil.isBigFile(filePath)) {
			mBigFileList.add(new ScanSystemGarbageThread.SystemGarbageFile(filePath, 0));
			return true;
		}
		return false;
	}
	
	public void clear() {
		mBigFileList.clear();
	}
	
	public List getBigFiles() {
		return mBigFileList.size() == 0 ? null : mBigFileList;
	}
	
}
