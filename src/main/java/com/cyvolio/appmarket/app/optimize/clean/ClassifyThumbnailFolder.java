/*
 * Turns each thumbnail folder into entries for the regular files directly inside it, each with its
 * real length; nested folders are skipped, and getThumbnailFolders returns null when nothing was
 * added.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClassifyThumbnailFolder {
	
	private List mThumbnailFileList;

	public ClassifyThumbnailFolder() {
		mThumbnailFileList = new ArrayList();
	}
	
	public void clear() {
		mThumbnailFileList.clear();
	}
	
	public List getThumbnailFolders() {
		return mThumbnailFileList.size() == 0 ? null : mThumbnailFileList;
	}
	
	public boolean thumbnailFolderCheck(String folderPath) {
		boolean isThumbnailFile = false;
		if (FileScanUtil.isThumbnailFolder(folderPath)) {
			File thumbnailFolder = new File(folderPath);
			File[] thumbnailFiles = thumbnailFolder.listFiles();
			// listFiles gives null on an I/O error, and then the check returns false; an existing
			// but empty thumbnail folder still returns true.
			if (thumbnailFiles != null) {
				for (int i = 0; i < thumbnailFiles.length; i++) {
					if (thumbnailFiles[i].isFile()) {
						mThumbnailFileList.add(new ScanSystemGarbageThread.SystemGarbageFile(thumbnailFiles[i].getAbsolutePath(), thumbnailFiles[i].length()));
					}
				}
				isThumbnailFile = true;
			}
		}
		return isThumbnailFile;
	}
	
}
