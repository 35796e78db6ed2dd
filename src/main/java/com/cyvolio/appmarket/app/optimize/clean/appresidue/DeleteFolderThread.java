/*
 * Deletes a folder tree depth-first on a ScanThread worker, counting the files and bytes it
 * passes. threadFun starts deleteFiles only when the path is a directory. The recursion updates
 * mTotalFileCnt, mTotalFileSize and mFindFile, which the overridden getters expose as progress,
 * current target and the final Result. It checks the interrupt flag at every entry, so a stop
 * request ends the walk with an InterruptedException and getStopResult yields null.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import com.cyvolio.appmarket.app.optimize.ScanThread;

import java.io.File;

public class DeleteFolderThread extends ScanThread {
    private static final String TAG = "DeleteFolderThread";
    private static final boolean REPORT_FIND_TARGET_IMME = false;
    private static final long FIND_TARGET_WAIT_TIME = 10L;

    private String mFolderPath;

    private String mFindFile;
    private int mTotalFileCnt;
    private long mTotalFileSize;

    /**
     * Caller's expected file count, used only to turn mTotalFileCnt into a percentage; zero means
     * unknown.
     */
    private int mPredTotalFileCnt;

    public static class Result {
        public int totalFileCnt;
        public long totalFileSize;
    }

    public static class Target {
        public String filePath;
    }

    public DeleteFolderThread(String folderPath, OnScanThreadListener l) {
        mFolderPath = folderPath;
        mPredTotalFileCnt = 0;
        setListener(l);
    }

    public DeleteFolderThread(String folderPath, int predTotalFileCnt, OnScanThreadListener l) {
        mFolderPath = folderPath;
        mPredTotalFileCnt = predTotalFileCnt;
        setListener(l);
    }

    /**
     * Children are deleted before their parent because a directory must be empty to be removed. If
     * any child fails to delete, false is returned at once, so that directory and every ancestor
     * stay on disk. Files are counted when visited, before their delete is attempted. Each entry
     * waits FIND_TARGET_WAIT_TIME milliseconds before deletion, which paces the walk.
     */
    private boolean deleteFiles(File file) throws InterruptedException {
        if (interrupted())
            throw new InterruptedException();

        String path = file.getPath();
        boolean result = false;
        if (file.isDirectory()) {
            mFindFile = path;
        } else {
            mTotalFileCnt++;
            mTotalFileSize += file.length();
            mFindFile = path;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File fn : files) {
                    if (interrupted())
                        throw new InterruptedException();
                    if (deleteFiles(fn) == false)
                        return result;
                }
            }
        }

        sleep(FIND_TARGET_WAIT_TIME);
        result = file.delete();
        return result;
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
        // Example: 30 files of a predicted 120 gives 25, and 150 gives 125, which is capped to
        // 100. A zero prediction returns 0 and so never divides by zero.
        if (mPredTotalFileCnt == 0 || mTotalFileCnt == 0)
            return 0;
        int progress = mTotalFileCnt * 100 / mPredTotalFileCnt;
        if (progress > 100)
            progress = 100;
        return progress;
    }

    @Override
    protected long getReportTimer() {
        return 50L;
    }

    @Override
    protected Object getTargerByTimer() {
        Target target = new Target();
        target.filePath = mFindFile;
        return target;
    }

    @Override
    protected void threadFun() throws InterruptedException {
        File folder = new File(mFolderPath);
        if (folder.isDirectory())
            deleteFiles(folder);
    }

}
