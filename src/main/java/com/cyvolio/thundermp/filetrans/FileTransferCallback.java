package com.cyvolio.thundermp.filetrans;

/**
 * Told by FileTransferManagerHelper, on its handler's thread, about file transfer tasks.
 */
public interface FileTransferCallback {
    void onFileTransferTaskCreate(int taskId, long fileSize, String srcFilePath, String destFilePath);

    void onFileTransferTaskProgressChanged(int taskId, long finishSize, int speed);

    void onFileTransferTaskEnd(int taskId, int errCode);
}
