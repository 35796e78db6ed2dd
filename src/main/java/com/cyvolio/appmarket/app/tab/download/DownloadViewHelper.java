/*
 * Static set of task URLs marked for later file handling; the first check consumes a mark.
 */
package com.cyvolio.appmarket.app.tab.download;

import com.cyvolio.appmarket.downloadengine.TaskInfo;

import java.util.HashSet;

public class DownloadViewHelper {//记录需要回传文件的任务链接

    private static final String TAG = "DownloadViewHelper";

    private static HashSet sTaskUrlToReverseFile = new HashSet();

    public static void markTaskUrlToReverseFile(TaskInfo ti) {
        sTaskUrlToReverseFile.add(ti.mUrl);
    }

    /**
     * Returns whether the URL was marked and removes the mark, so a second check on the same URL
     * returns false.
     */
    public static boolean checkTaskUrlToReverseFile(TaskInfo ti) {
        boolean ret = sTaskUrlToReverseFile.contains(ti.mUrl);
        sTaskUrlToReverseFile.remove(ti.mUrl);
        return ret;
    }
}
