package com.cyvolio.thundermp.filetrans;

/**
 * One file transfer as native code reports it. mFileName is filled on the Java side from
 * mDestPath.
 */
public class FileTransferTask {
    public int mTaskId;
    public String mDestPath;
    public String mFileName;
    public long mFileSize;
    public long mTransferedSize;

    public FileTransferTask(int taskId, String destPath, long fileSize, long transferedSize) {
        this.mTaskId = taskId;
        this.mDestPath = destPath;
        this.mFileSize = fileSize;
        this.mTransferedSize = transferedSize;
    }
}
