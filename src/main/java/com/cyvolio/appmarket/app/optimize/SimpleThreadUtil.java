/*
 * Two static helpers walk a folder tree on a new thread and report the number of files and their
 * total bytes through a listener. scanFolder only counts, while deleteFolder deletes depth-first
 * and counts each file it reaches. Each Runnable creates its Handler when it is constructed on the
 * calling thread, so onCompleted runs on that thread and the caller needs a Looper.
 */
package com.cyvolio.appmarket.app.optimize;

import android.os.Handler;
import android.os.Message;

import java.io.File;

public class SimpleThreadUtil {

    /**
     * 扫描指定目录下的所有文件
     * @param folderPath
     * @param listener
     */
    public static void scanFolder(final String folderPath, final OnScanFolderListener listener) {
        Runnable runnable = new Runnable() {

            int fileCnt = 0;
            long size = 0;

            // Initialized as the Runnable is built, so it binds to the caller's thread and not to
            // the worker thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    listener.onCompleted(fileCnt, size);
                }
            };

            @Override
            public void run() {

                // 计算目录下的文件的大小和数量
                File folder = new File(folderPath);
                // A missing path or a plain file skips the walk, yet the listener is still told,
                // with counts 0 and 0.
                if (folder.isDirectory()) {
                    scanFiles(folder);
                }

                // scanFiles完成后，执行通知
                handler.sendEmptyMessage(0);
            }

            // Directories are descended into but not counted; listFiles returns null for an
            // unreadable directory, which is skipped.
            void scanFiles(File f) {
                File[] fileArray = f.listFiles();
                if (fileArray != null) {
                    for (File file : fileArray) {
                        if (file.isDirectory()) {
                            scanFiles(file);
                        } else {
                            fileCnt++;
                            size += file.length();
                        }
                    }
                }
            }

        };

        new Thread(runnable).start();
    }

    /**
     * 删除目标目录下的所有文件
     * @param folderPath
     * @param listener
     */
    public static void deleteFolder(final String folderPath, final OnDeleteFolderListener listener) {
        Runnable runnable = new Runnable() {

            int fileCnt = 0;
            long size = 0;

            // Same binding as in scanFolder: created on the caller's thread, so the report is
            // delivered there.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    listener.onCompleted(fileCnt, size);
                }
            };

            @Override
            public void run() {
                File folder = new File(folderPath);
                if (folder.isDirectory()) {
                    deleteFiles(folder);
                }
                
                
                // deleteFiles完成后，执行通知
                handler.sendEmptyMessage(0);
            }

            // Children are deleted before their directory because File.delete fails on a non-empty
            // directory. The first failure returns false up the whole recursion and the walk
            // stops, leaving later entries and every ancestor directory in place.
            boolean deleteFiles(File f) {
                if (f.isDirectory()) {
                    File[] fileArray = f.listFiles();
                    if (fileArray != null) {
                        for (File file : fileArray) {
                            if (!deleteFiles(file)) {
                                return false;
                            }
                        }
                    }
                } else {
                    // Counted before delete, while length() can still read the file, so a file
                    // whose deletion fails is still included in the totals.
                    fileCnt++;
                    size += f.length();
                }
                return f.delete();
            }
        };

        new Thread(runnable).start();
    }

    public interface OnScanFolderListener {
        void onCompleted(int fileCount, long size);
    }

    public interface OnDeleteFolderListener {
        void onCompleted(int fileCount, long size);
    }
}
