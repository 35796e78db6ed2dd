/*
 * Searches external storage for folders left behind by apps and measures each one. scanAppResidue
 * lists every directory one and two levels below the storage root and asks AppResidueHelper
 * whether each root-relative path is a known residue folder. For each match it fills in the file
 * count and size through calcResidueDir and scanFiles, appends the match to mAppResidueInfoList
 * and sends it as a found target. mProgress and mScanningDir are updated per directory for the
 * periodic getters, and the gathered list is returned whether the scan completes or is stopped.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import com.cyvolio.appmarket.app.optimize.ScanThread;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;

public class ScanAppResidueThread extends ScanThread {
    private static final String TAG = "ScanAppResidueThread";
    private ArrayList mAppResidueInfoList = new ArrayList();
    private int mCalcAppResidueDirFileCnt = 0;
    private long mCalcAppResidueDirFileSize = 0;

    private int mProgress;
    private String mScanningDir;
    private AppResidueInfo mFindAppResidueInfo;

    public static class Result {
        public ArrayList list;
    }

    public static class Target {
        public AppResidueInfo appResidueInfo;
    }

    private static final boolean REPORT_FIND_TARGET_IMME = true;
    private static final long FIND_TARGET_WAIT_TIME = 0;
    private static final long REPORT_TIMER = 50;

    public ScanAppResidueThread(OnScanThreadListener l) {
        setListener(l);
    }

    /**
     * Resets the shared counters before each folder so every match gets only its own totals rather
     * than a running sum.
     */
    private void calcResidueDir(File fileDir) {
        mCalcAppResidueDirFileCnt = 0;
        mCalcAppResidueDirFileSize = 0;
        scanFiles(fileDir);
    }

    private void checkInterrupted() throws InterruptedException {
        if (interrupted())
            throw new InterruptedException();
    }

    private void scanAppResidue() throws InterruptedException {
        checkInterrupted();
        // Candidate paths are collected up front so their total is known before any progress
        // percentage is computed.
        ArrayList pathList = new ArrayList();
        String mRooPath = CommonUtil.getSdcardPath();
        if (mRooPath != null) {
            File mRoot = new File(mRooPath);
            File[] files = mRoot.listFiles();
            if (files != null) {
                for (File file : files) {
                    checkInterrupted();
                    if (file.isDirectory()) {
                        String path = file.getPath();
                        pathList.add(path);
                        File[] sub_files = file.listFiles();
                        if (sub_files != null) {
                            for (File sub_file : sub_files) {
                                if (sub_file.isDirectory()) {
                                    pathList.add(sub_file.getPath());
                                }
                            }
                        }
                    }
                }
            }

            // With no candidate directories the loop never runs, so the division by size cannot
            // hit zero. For example, i = 3 of size = 12 gives 25. Inside the loop progress tops
            // out at (size-1)*100/size and never reaches 100.
            int size = pathList.size();
            for (int i = 0; i < size; i++) {
                checkInterrupted();
                String p2 = (String) pathList.get(i);
                // Replaces every occurrence of the storage root string with "/", so the helper
                // receives a root-relative path instead of the device-specific mount location.
                mScanningDir = p2.replace(mRooPath, "/");
                mProgress = (i * 100 / size);
                AppResidueInfo info = AppResidueHelper.getInstance().checkAppResidueInfoForDir(mScanningDir);
                if (info != null) {
                    calcResidueDir(new File(p2));
                    info.residueDirFileCnt = mCalcAppResidueDirFileCnt;
                    info.residueDirFileSize = mCalcAppResidueDirFileSize;
                    mFindAppResidueInfo = info;
                    mAppResidueInfoList.add(info);
                    Target target = new Target();
                    target.appResidueInfo = info;
                    sendMessageToFindTarget(target);
                }
            }
        }
    }

    @Override
    protected Object getStopResult() {
        ScanAppResidueThread.Result result = new ScanAppResidueThread.Result();
        result.list = mAppResidueInfoList;
        return result;
    }

    @Override
    protected Object getCompleteResult() {
        ScanAppResidueThread.Result result = new ScanAppResidueThread.Result();
        result.list = mAppResidueInfoList;
        return result;
    }

    @Override
    protected int getProgressByTimer() {
        return mProgress;
    }

    @Override
    protected long getReportTimer() {
        return REPORT_TIMER;
    }

    @Override
    protected Object getTargerByTimer() {
        return mScanningDir;
    }

    /**
     * Recursively adds regular files and their byte lengths below fileDir to the shared counters;
     * directories whose listing returns null add nothing. This walk does not check the interrupt
     * flag.
     */
    void scanFiles(File fileDir) {
        File[] files = fileDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    scanFiles(file);
                } else {
                    mCalcAppResidueDirFileCnt++;
                    mCalcAppResidueDirFileSize += file.length();
                }
            }
        }
    }

    @Override
    protected void threadFun() throws InterruptedException {
        scanAppResidue();
    }
}
