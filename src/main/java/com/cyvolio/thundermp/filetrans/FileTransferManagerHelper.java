/*
 * Lazily creates one instance that loads the tmpserver library and initializes native transfer
 * code. It then exposes native task queries and relays native transfer events through the
 * MessageHandler, which notifies callbacks on its own thread and records ended tasks in
 * finishedTransTasks. getFinishedTransTasks seeds that list from native data on its first call
 * only; after that, end events and deleteFileTransTask keep it current.
 */
package com.cyvolio.thundermp.filetrans;

import com.cyvolio.thundermp.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FileTransferManagerHelper {
    private static volatile FileTransferManagerHelper fileTransManagerferHelper = null;
    private static final Object SynchronizedLock = new Object();
    /**
     * Guarded by synchronized on this instance in add and remove. Because this is an ArrayList, a
     * callback added twice is notified twice, and each remove drops one occurrence.
     */
    ArrayList fileTransferCallbacks = new ArrayList();
    /**
     * Stays true until the first getFinishedTransTasks call, which builds the finished list from
     * native data.
     */
    private boolean first = true;
    List finishedTransTasks = new ArrayList();
    /**
     * Created in the field initializer, so the Handler binds to the Looper of the thread that
     * first calls getInstance; that thread needs a Looper.
     */
    private FileTransferManagerHelper$MessageHandler handler = new FileTransferManagerHelper$MessageHandler(this);

    private native int deleteTransTask(int taskId);

    public static String getFileNameFromPath(String path) {
        // lastIndexOf returns -1 for a path with no slash, so the whole string comes back. A null
        // path throws NullPointerException.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static FileTransferManagerHelper getInstance() {
        // Uses double-checked locking; the field is volatile so another thread sees a fully built
        // instance.
        if (fileTransManagerferHelper == null) {
            synchronized (SynchronizedLock) {
                if (fileTransManagerferHelper == null) {
                    fileTransManagerferHelper = new FileTransferManagerHelper();
                }
            }
        }
        return fileTransManagerferHelper;
    }

    final native FileTransferTask getTransTask(int taskId);

    private native FileTransferTask[] getTransTasks();

    private native int init();

    private FileTransferManagerHelper() {
        System.loadLibrary("tmpserver");
        Util.log("Xlog", "FileTransferManagerHelper init");
        int ret = init();
        Util.log("Xlog", "init ret:" + ret);
    }

    public void addFileTransferCallback(FileTransferCallback fileTransferCallback) {
        synchronized (this) {
            Util.log("Xlog", "FileTransferManagerHelper addFileTransferCallback");
            this.fileTransferCallbacks.add(fileTransferCallback);
        }
    }

    public int deleteFileTransTask(FileTransferTask fileTransferTask) {
        Util.log("Xlog", "FileTransferManagerHelper deleteFileTransTask" + fileTransferTask.mTaskId);
        int ret = deleteTransTask(fileTransferTask.mTaskId);
        Util.log("Xlog", "FileTransferManagerHelper ret:" + ret);
        // Only a return of 0 removes the task from the finished list, matched by List.remove
        // through equals. Any other code leaves the list as it is and is returned to the caller.
        if (ret == 0) {
            this.finishedTransTasks.remove(fileTransferTask);
        }
        return ret;
    }

    public FileTransferTask getFileTransTask(int taskId) {
        Util.log("Xlog", "FileTransferManagerHelper getFileTransTask" + taskId);
        return getTransTask(taskId);
    }

    public List getFileTransTasks() {
        Util.log("Xlog", "FileTransferManagerHelper getFileTransTasks");
        FileTransferTask[] transTasks = getTransTasks();
        // Returns null rather than an empty list when native code reports no tasks, so callers
        // must check for null.
        if (transTasks == null || transTasks.length <= 0) {
            Util.log("Xlog", "FileTransferManagerHelper getFileTransTasks null");
            return null;
        }
        List tempList = new ArrayList();
        for (int i = 0; i < transTasks.length; i++) {
            transTasks[i].mFileName = getFileNameFromPath(transTasks[i].mDestPath);
            tempList.add(transTasks[i]);
        }
        return tempList;
    }

    public List getFinishedTransTasks() {
        Util.log("Xlog", "FileTransferManagerHelper getFileTransTasks");
        if (this.first) {
            this.finishedTransTasks.clear();
            FileTransferTask[] transTasks = getTransTasks();
            if (transTasks != null && transTasks.length > 0) {
                for (int i = 0; i < transTasks.length; i++) {
                    Util.log("Xlog", "FileTransferManagerHelper getFileTransTasks" + transTasks[i].mDestPath + "," + transTasks[i].mFileSize + "," + transTasks[i].mTransferedSize);
                    // A task counts as finished only when the transferred size equals the file
                    // size. For example, 2048 of 2048 bytes is added, while 1024 of 2048 is
                    // skipped.
                    if (transTasks[i].mFileSize == transTasks[i].mTransferedSize) {
                        transTasks[i].mFileName = getFileNameFromPath(transTasks[i].mDestPath);
                        this.finishedTransTasks.add(transTasks[i]);
                    }
                }
            }
            this.first = false;
        }
        // Returns the internal list itself, so the caller sees later additions from end messages,
        // and any change the caller makes alters the helper's list.
        return this.finishedTransTasks;
    }

    public void onFileTransferTaskCreate(int taskId, long fileSize, String srcFilePath, String destFilePath) {
        Util.log("Xlog",
                "FileTransferManagerHelper onFileTransferTaskCreate" + "srcFilePath:" + srcFilePath + "destFilePath:" + destFilePath);
        this.handler.onFileTransferTaskCreate(taskId, fileSize, srcFilePath, destFilePath);
    }

    public void onFileTransferTaskEnd(long taskId, long errCode) {
        Util.log("Xlog", "FileTransferManagerHelper onFileTransferTaskEnd");
        // The casts keep only the low 32 bits of each long.
        this.handler.onFileTransferTaskEnd((int) taskId, (int) errCode);
    }

    public void onFileTransferTaskProgressChanged(int taskId, long finishSize, int speed) {
        Util.log("Xlog", "FileTransferManagerHelper onFileTransferTaskProgressChanged");
        this.handler.onFileTransferTaskProgressChanged(taskId, finishSize, speed);
    }

    public void removeFileTransferCallback(FileTransferCallback fileTransferCallback) {
        synchronized (this) {
            Util.log("Xlog", "FileTransferManagerHelper removeFileTransferCallback");
            this.fileTransferCallbacks.remove(fileTransferCallback);
        }
    }
}
