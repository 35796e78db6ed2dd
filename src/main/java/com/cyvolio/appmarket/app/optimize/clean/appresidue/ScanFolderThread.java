/*
 * Counts the files and total bytes below one folder on a ScanThread worker. threadFun starts the
 * recursive scanFiles only when the path is a directory, and getCompleteResult packages the totals
 * as a Result. Progress stays 0, the periodic target is null and a stopped scan returns null, so
 * only the completion result carries data.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import com.cyvolio.appmarket.app.optimize.ScanThread;

import java.io.File;

public class ScanFolderThread extends ScanThread {
    private static final String TAG = "ScanFolderThread";

    private String mFolderPath;

    private long mPredTotalFileSize;

    private String mFindFile;
    private int mTotalFileCnt;
    private long mTotalFileSize;

    private static final boolean REPORT_FIND_TARGET_IMME = false;
    private static final long FIND_TARGET_WAIT_TIME = 0;

    public static class Result {
        public int totalFileCnt;
        public long totalFileSize;
    }

    public static class Target {
        public String filePath;
    }

    public ScanFolderThread(String folderPath, OnScanThreadListener l) {
        mFolderPath = folderPath;
        mPredTotalFileSize = 0;
        setListener(l);
    }

    public ScanFolderThread(String folderPath, long predTotalFileSize, OnScanThreadListener l) {
        mFolderPath = folderPath;
        mPredTotalFileSize = predTotalFileSize;
        setListener(l);
    }

    /**
     * Checks the interrupt flag before each directory and before each entry, so a stop request
     * ends the walk through InterruptedException. mFindFile holds the last entry finished, and a
     * subdirectory is recorded only after its contents have been scanned. Directories that cannot
     * be listed contribute nothing.
     */
    private void scanFiles(File file) throws InterruptedException {
        if (interrupted())
            throw new InterruptedException();

        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (interrupted())
                    throw new InterruptedException();

                String path = f.getPath();
                if (f.isDirectory()) {
                    scanFiles(f);
                    mFindFile = path;
                } else {
                    mTotalFileCnt++;
                    mTotalFileSize += f.length();
                    mFindFile = path;
                }
            }
        }
    }

    @Override
    protected Object getStopResult() {
        return null;
    }

    @Override
    protected Object getCompleteResult() {
        Result result = new Result();
        result.totalFileCnt = mTotalFileCnt;
        result.totalFileSize = mTotalFileSize;
        return result;
    }

    @Override
    protected int getProgressByTimer() {
        return 0;
    }

    @Override
    protected long getReportTimer() {
        return 0;
    }

    @Override
    protected Object getTargerByTimer() {
        return null;
    }

    @Override
    protected void threadFun() throws InterruptedException {
        // A missing path or a plain file leaves both totals at zero.
        File folder = new File(mFolderPath);
        if (folder.isDirectory())
            scanFiles(folder);
    }

}
