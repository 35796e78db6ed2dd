/*
 * Deletes the files behind selected APK or big-file items on a new background thread. It then
 * reports through DeleteFileListener which items were removed and whether every existing file
 * could be deleted. The listener is called on that background thread, not on the caller's thread.
 */
package com.cyvolio.appmarket.app.optimize.clean.uselessfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SimpleDeleteThreadUtil {
    DeleteFileListener mDeleteFileListener;

    public SimpleDeleteThreadUtil(DeleteFileListener l) {
        mDeleteFileListener = l;
    }

    public void deleteApkFile(final List list) {
        new Thread(new Runnable() {
            public void run() {
                List deletedList = new ArrayList();
                // Stays true unless a delete fails; a path that no longer exists is neither a
                // failure nor added to deletedList.
                boolean result = true;
                String filePath = null;
                for (APKFileAdapter.APKFileItem item : (List<APKFileAdapter.APKFileItem>)list) {
                    filePath = item.mFileInfo.filePath;
                    File file = new File(filePath);
                    if (file != null && file.exists()) {
                        boolean delete = file.delete();
                        if (!delete) {
                            result = false;
                        } else {
                            deletedList.add(item);
                        }
                    }
                }
                mDeleteFileListener.deleteAPKFileResult(result, deletedList);
            }
        }).start();
    }
    
    public void deleteBigFiles(final List list) {
		// A null or empty list returns at once, and the listener is never called.
		if (list == null || list.size() <= 0) {
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				List deletedList = new ArrayList();
				boolean result = true;
				String filePath = null;
				for (BigFileAdapter.BigFileItem item : (List<BigFileAdapter.BigFileItem>)list) {
					filePath = item.mFileInfo.filePath;
					File file = new File(filePath);
					if (file != null && file.exists()) {
						boolean delete = file.delete();
						if (!delete) {
							result = false;
						} else {
							deletedList.add(item);
						}
					}
				}
				// Called once, after every item has been tried, with only the items whose files
				// were actually removed.
				mDeleteFileListener.deleteBigFileResult(result, deletedList);
			}
		}).start();
	}

    public interface DeleteFileListener {
        void deleteBigFileResult(boolean isSuccess, List deletedList);
        
        void deleteAPKFileResult(boolean isSuccess, List deletedList);
    }
}
