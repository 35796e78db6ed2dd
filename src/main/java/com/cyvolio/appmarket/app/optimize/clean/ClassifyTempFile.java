/*
 * Collects files whose suffix is a temp suffix as SystemGarbageFile entries with size 0; unlike
 * the other classifiers, getTempFiles returns the list itself even when it is empty.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import java.util.ArrayList;
import java.util.List;

/**
 *	@TODO	临时文件分类
 */
public class ClassifyTempFile {
	
	private List mTempFiles;
	
	public ClassifyTempFile() {
		super();
		mTempFiles = new ArrayList();
	}

	public void clear() {
		mTempFiles.clear();
	}
	
	public List getTempFiles() {
		return mTempFiles.size() == 0 ? mTempFiles : mTempFiles;
	}
	
	public boolean tempFileCheck(String filePath) {
		if (FileScanUtil.isFileBelongTempFile(filePath)) {
			mTempFiles.add(new ScanSystemGarbageThread.SystemGarbageFile(filePath, 0));
			return true;
		}
		return false;
	}
	
}
