/*
 * Keeps one lazily created instance that holds at most one FTPServerService: startFtpServer
 * creates and starts a server only when none is held, and stopFtpServer stops it and clears the
 * reference so a later start builds a fresh one.
 */
package com.cyvolio.appmarket.app.ftpserver;

import android.content.Context;

import be.ppareit.swiftp.FTPServerService;

/**
 * ftp服务器助手<br> 开放ftp服务的操作
 */
public class FtpServerHelper {
    public static final boolean ENABLE_FTP_SERVER = true;//是否启用ftp服务
    private static FtpServerHelper instance;
    private FTPServerService mFtpServer;

    private FtpServerHelper() {
    }

    public static FtpServerHelper getInstance() {
        if (instance == null) {
            instance = new FtpServerHelper();
        }
        return instance;
    }

    /** 开启ftp服务器 */
    public void startFtpServer(Context context) {
        if (mFtpServer == null) {
            mFtpServer = new FTPServerService(context);
            mFtpServer.start();
        }
    }

    /** 关闭ftp服务器 */
    public void stopFtpServer() {
        if (mFtpServer != null) {
            mFtpServer.stop();
            mFtpServer = null;
        }
    }
}
