/*
 * Collects paths ending in a log suffix as SystemGarbageFile entries with size 0; getLogFiles
 * returns null when nothing matched, and clear empties the list for reuse.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import java.util.ArrayList;
import java.util.List;

public class ClassifyLogFile {
	
	private List mLogFileList;
	
	public ClassifyLogFile() {
		super();
		mLogFileList = new ArrayList();
	}

	public void clear() {
		mLogFileList.clear();
	}
	
	public List getLogFiles() {
		return mLogFileList.size() == 0 ? null : mLogFileList;
	}
	
	public boolean logFileCheck(String filePath) {
		if (FileScanUtil.isLogFile(filePath)) {
			mLogFileList.add(new ScanSystemGarbageThread.SystemGarbageFile(filePath, 0));
			return true;
		}
		return false;
	}
	
}
