/*
 * Treats an error code as out-of-space only when it equals INSUFFICIENT_DISK_SPACE (3173) or
 * NO_ENOUGH_SPACE_TO_CREATE_FILE (112).
 */
package com.cyvolio.appmarket.downloadengine;

public class DownloadErrorCode {
    public static boolean isOutOfMemory(long errCode) {
        return (errCode == TaskInfo.NO_ENOUGH_SPACE_TO_CREATE_FILE || errCode == TaskInfo.INSUFFICIENT_DISK_SPACE);
    }
}
