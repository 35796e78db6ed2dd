/*
 * Keeps one process-wide instance that loads the tmpserver native library on creation and hands
 * storage paths to native code for file transfer. registerFileTrans stores the four paths in
 * fields, then passes them to the native registration and logs its return code.
 */
package com.cyvolio.thundermp.filetrans;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FileTransferHelper {
    private static FileTransferHelper fileTransferHelper = null;
    List mTaskList = new ArrayList();
    private Context mContext;
    private String mSDcardPath = null;
    private String mExtSDcardPath = null;
    private String mAppDataPath = null;
    private String mDirName = null;

    private FileTransferHelper(Context context) {
        // The library must be loaded before any native method of this class is called, which is
        // why loading happens in the constructor.
        System.loadLibrary("tmpserver");
        this.mContext = context;
    }

    /**
     * Creates the instance lazily under synchronization. The context given on the first call is
     * kept, and contexts passed on later calls are ignored.
     */
    public static synchronized FileTransferHelper getInstance(Context context) {
        if (fileTransferHelper == null) {
            fileTransferHelper = new FileTransferHelper(context);
        }
        return fileTransferHelper;
    }

    private native int registerFileTransToSocketServer(String extSDcardPath, String sdcardPath, String appDataPath,
            String dirName);

    private native void unregisterFileTransToSocketServer();

    public void registerFileTrans(String extSDcardPath, String sdcardPath, String appDataPath, String dirName) {
        this.mExtSDcardPath = extSDcardPath;
        this.mSDcardPath = sdcardPath;
        this.mAppDataPath = appDataPath;
        this.mDirName = dirName;
        Log.v("FileTransferHelper", "registerFileTransToSocketServer:" + registerFileTransToSocketServer(
                this.mExtSDcardPath, this.mSDcardPath, this.mAppDataPath, this.mDirName));
    }
}
