/*
 * Pairs a download speed with a count of downloaded bytes.
 */
package com.cyvolio.appmarket.downloadengine;

public class TaskDownloadingInfo {
    public int mDownloadSpeed;
    public long mDownloadedDlBytes;
}
