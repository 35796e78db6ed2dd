/*
 * Records folders with no children as SystemGarbageFile entries with size 0; emptyFolderCheck
 * returns whether the path matched, and getEmptyFolders gives null when the list is empty.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import java.util.ArrayList;
import java.util.List;

public class ClassifyEmptyFolder {
	
	private List mEmptyFolderList;
	
	public ClassifyEmptyFolder() {
		super();
		mEmptyFolderList = new ArrayList();
	}

	public void clear() {
		mEmptyFolderList.clear();
	}
	
	public boolean emptyFolderCheck(String folderPath) {
		if (FileScanUtil.isEmptyFolder(folderPath)) {
			mEmptyFolderList.add(new ScanSystemGarbageThread.SystemGarbageFile(folderPath, 0));
			return true;
		}
		return false;
	}
	
	public List getEmptyFolders() {
		return mEmptyFolderList.size() == 0 ? null : mEmptyFolderList;
	}
	
}
