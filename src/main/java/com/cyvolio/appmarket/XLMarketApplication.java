/*
 * Sets up each of the app's processes from one Application class. onCreate reads the current
 * process name and runs one of three setups: the full main-process startup, a push-message startup
 * delayed by 3000 ms through DelayedPushStartHandler, or only the float-window controllers. Static
 * fields hold the per-process instance and two flags, and instance fields keep the start time and
 * the client-app maps that other code sets. The HTTP server service is started and bound, or
 * unbound and stopped, under a synchronized flag so the pair stays balanced. exitApp undoes the
 * main-process startup, reports exit stats and kills the current process.
 */
package com.cyvolio.appmarket;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyvolio.appmarket.app.NetChangeTaskManager;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.UmengFeedBackActivity;
import com.cyvolio.appmarket.app.commonapp.CommonAppServer;
import com.cyvolio.appmarket.app.commonapp.CommonAppUtil;
import com.cyvolio.appmarket.app.ftpserver.FtpServerHelper;
import com.cyvolio.appmarket.app.httpserver.HttpServerService;
import com.cyvolio.appmarket.app.kankanVideo.KankanDownloader;
import com.cyvolio.appmarket.app.kankanVideo.KankanDownloaderServer;
import com.cyvolio.appmarket.app.loadingImage.LoadingImageDownloadingManager;
import com.cyvolio.appmarket.app.optimize.MobileExaminationOptimizeProxy;
import com.cyvolio.appmarket.app.optimize.MobileOptimizeDBUtil;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueHelper;
import com.cyvolio.appmarket.app.optimize.floatwindow.FloatWindowController;
import com.cyvolio.appmarket.app.optimize.floatwindow.ScreenStateMonitor;
import com.cyvolio.appmarket.app.optimize.floatwindow.Setting;
import com.cyvolio.appmarket.app.pctransfer.TMPServerManager;
import com.cyvolio.appmarket.app.pushmessage.PushMessageServiceFacde;
import com.cyvolio.appmarket.app.pushupdatemessage.PushUpdateMessageManager;
import com.cyvolio.appmarket.downloadcache.DownloadCacheLoader;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.CrashHandler;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PendingQueue;
import com.cyvolio.appmarket.util.helper.SignatureManager;

import java.util.HashMap;

public class XLMarketApplication extends Application {
    /**
     * Set at the start of onCreate, so getInstance returns null before that. Each Android process
     * has its own copy, so this refers only to the Application of the calling process.
     */
    private static XLMarketApplication instance;
    /**
     * Only markMainProcessReady changes this, setting it to true, and nothing here resets it. Like
     * every static it is per process, so the push and float-window processes never see the main
     * process's value.
     */
    private static boolean mainProcessReady = false;
    /**
     * Written only through setPushProcessRunning. A value set in one process is not visible in
     * another.
     */
    private static boolean pushProcessRunning = false;
    /**
     * Wall-clock ms of this process's onCreate; getElapsedTime and reportExitStat subtract it from
     * the current time.
     */
    private long startTime = 0;
    /**
     * Created once with the object, so the same instance reaches bindService and unbindService,
     * which Android requires to match.
     */
    private ServiceConnection httpServerConnection = new AppServiceConnection(this);
    /**
     * Read and written only inside the synchronized start and stop methods, so a repeated call to
     * either is a no-op.
     */
    private boolean httpServerBound = false;
    /**
     * Null until setClientAppsMap is called, and reset to null by exitApp. getClientAppsMap
     * returns whatever reference was stored.
     */
    private HashMap clientAppsMap = null;
    /**
     * Null until its setter runs; exitApp leaves it as is.
     */
    private HashMap clientAppsMapWithoutGcid = null;

    private void createMainProcess()
    {
        CommonUtil.log("XLMarketApplication", "create process, createMainProcess time : " + System.currentTimeMillis());
        CommonUtil.trace(CommonUtil.TRACE_TAG, "XLMarketApplication.createMainProcess... version = " + CommonUtil.getVersion());
        SettingController.getInstance().setDataVersion();
        CrashHandler localCrashHandler = CrashHandler.getInstance();
        localCrashHandler.init(this);
        StatReporter.init(this);
        PendingQueue.init(this);
        SignatureManager.init(this);
        DownloadRecordHelper.init(this);
        DownloadCacheLoader.restoreDownloads();
        DownloadRecordHelper.getInstance().reloadAll();
        DownloadServiceHelper.getInstance(getApplicationContext());
        // The push service starts here only when auto-start is enabled and the pushmessage process
        // is not already running, so this path never starts a running push process a second time.
        if ((PushMessageServiceFacde.getIsAutoStart(this)) && (!CommonUtil.isProcessRunning("com.cyvolio.appmarket.pushmessage"))) {
    		PushMessageServiceFacde.startService(this);
        }
        DownloadServiceHelper.getInstance(this).startDownloadService();
        NetChangeTaskManager.createInstance();
        AppDownloadManager.init(this);
        SettingController.getInstance().registerReceiver();
        // startHttpServer checks httpServerBound, so a later call from elsewhere does nothing
        // while the server is bound.
        startHttpServer();
        FtpServerHelper.getInstance().startFtpServer(this);
        CommonAppUtil.createInstance(this);
        KankanDownloader.createInstance(this);
        // The install report goes out once per install, and the start report goes out on every
        // main-process start.
        reportInstallStat();
        reportStartStat();
        UmengFeedBackActivity.fresh(this);
        // The TMP server starts only when TMP_ENABLE is set. A nonzero result is only logged, and
        // startup continues.
        if(TMPServerManager.TMP_ENABLE && TMPServerManager.TMPSocketServerStart() != 0) {
        	CommonUtil.log("XLMarketApplication", "TMPSocketServerStart err");
        }
        MobileExaminationOptimizeProxy.getInstance();
        //启动时候 清理数据库临时文件
        MobileOptimizeDBUtil.getInstance().cleanAllOldDbFile();
        AppResidueHelper.createInstance(this);
        // the float window's state to its process (started by the broadcast when not running)
        new Setting(this).sendBroadCast();
    }
    
    /**
     * Called by DelayedPushStartHandler about 3000 ms after onCreate in the pushmessage process,
     * not directly from onCreate.
     */
    final void createPushMessageProcess()
    {
    	CommonUtil.log("XLMarketApplication", "create process, createPushMessageProcess time : " + System.currentTimeMillis());
        CommonUtil.trace(CommonUtil.TRACE_TAG, "XLMarketApplication.createPushMessageProcess... version = " + CommonUtil.getVersion());
    	CrashHandler localCrashHandler = CrashHandler.getInstance();
        localCrashHandler.init(this);
        // The push process uses the named store StatPushMsgDB instead of the one-argument init of
        // the main process, and crash stats are turned off right after.
        StatReporter.init(this, "StatPushMsgDB");
        StatReporter.getInstance().disableCrashStat();
    	CommonAppServer.createInstance(this);
        CommonAppUtil.createInstance(this);
    	PushUpdateMessageManager.getInstance();
    	SignatureManager.init(this);
    	KankanDownloaderServer.createInstance(this);
        LoadingImageDownloadingManager.getInstance();
        MobileOptimizeDBUtil.getInstance().queryDBFilesByTimer();
    }
    
    private void reportInstallStat()
    {
        // The isStatInstall flag in the StatInstall preferences persists across restarts until app
        // data is cleared.
        SharedPreferences localSharedPreferences = getSharedPreferences("StatInstall", Context.MODE_PRIVATE);
        boolean isReported = localSharedPreferences.getBoolean("isStatInstall", false);
        if(!isReported)
        {
            String cid = CommonUtil.getCid();
            String channel = CommonUtil.getChannel(this);
            String sessionId = CommonUtil.getSessionId();
            StatReporter.getInstance().reportInstallProgram(cid, channel, sessionId);
            SharedPreferences.Editor editor = localSharedPreferences.edit();
            // The flag is written only after reportInstallProgram returns, so if that call throws,
            // the report is tried again on the next start. commit writes synchronously, and its
            // result is ignored.
            editor.putBoolean("isStatInstall", true);
            editor.commit();
        }
    }
    
    private void reportStartStat()
    {
        String cid = CommonUtil.getCid();
        String channel = CommonUtil.getChannel(this);
        String sessionId = CommonUtil.getSessionId();
        // The network type is sampled at each start and sent with the other identifiers.
        int networkType = NetworkUtil.getNetworkType(this);
        StatReporter.getInstance().reportStartProgram(cid, channel, sessionId, networkType);
    }
    
    private void reportExitStat()
    {
        // For example, onCreate at 1,000,000 ms and exit at 1,090,000 ms give 90,000 ms.
        long elapsedTime = System.currentTimeMillis() - startTime;
        int downloadCount = StatReporter.getInstance().getDownloadCount();
        StatReporter.getInstance().reportExitProgram(elapsedTime, downloadCount);
    }
    
    /**
     * Null until onCreate of the calling process has run.
     */
    public static XLMarketApplication getInstance() {
        return instance;
    }

    /** Short name some callers use for getInstance(). */
    public static XLMarketApplication a() {
        return getInstance();
    }

    public void setClientAppsMap(HashMap clientAppsMap) {
        // The size is read before storing, so a null map throws NullPointerException and the field
        // keeps its old value. The map is stored by reference.
        CommonUtil.log("XLMarketApplication", "setClientAppsMap, list size = " + clientAppsMap.size() + ", use time = " + CommonUtil.getUseTime());
        CommonUtil.trace(CommonUtil.TRACE_TAG, "XLMarketApplication.setClientAppsMap");
        this.clientAppsMap = clientAppsMap;
    }
    
    /**
     * Affects only what isPushProcessRunning returns in the calling process.
     */
    public static void setPushProcessRunning(boolean vaule) {
   		pushProcessRunning = vaule;
    }
    
    public static boolean isMainProcessReady() {
    	return mainProcessReady;
    }
    
    public static void markMainProcessReady() {
    	mainProcessReady = true;
    }
    
    public static boolean isPushProcessRunning() {
    	return pushProcessRunning;
    }

    /** Short name some callers use for isPushProcessRunning(). */
    public static boolean h() {
        return isPushProcessRunning();
    }

    public void exitApp() {
        // The push service is left running when auto-start is on, and stopped otherwise.
        if(!PushMessageServiceFacde.getIsAutoStart(this))
        {
        	PushMessageServiceFacde.stopService(this);
        }
        clientAppsMap = null;
        DownloadServiceHelper.getInstance(this).stopDownloadService();
        SettingController.getInstance().unregisterReceiver();
        stopHttpServer();
        FtpServerHelper.getInstance().stopFtpServer();
        reportExitStat();
        TMPServerManager.TMPSocketServerStop();
        // Kills only the current process, so the pushmessage and floatwindow processes keep
        // running. Every step above has to come before this line, because nothing after it runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public void setClientAppsMapWithoutGcid(HashMap clientAppsMapWithoutGcid) {
        // As with setClientAppsMap, a null argument throws before the field changes.
        CommonUtil.log("XLMarketApplication", "setClientAppsMapWithoutGcid, list size = " + clientAppsMapWithoutGcid.size() + ", use time = " + CommonUtil.getUseTime());
        CommonUtil.trace(CommonUtil.TRACE_TAG, "XLMarketApplication.setClientAppsMapWithoutGcid");
        this.clientAppsMapWithoutGcid = clientAppsMapWithoutGcid;
    }
    
    public long getElapsedTime()
    {
        // Milliseconds since this process's onCreate. Before onCreate startTime is 0, so this
        // would return the raw current time.
        return System.currentTimeMillis() - startTime;
    }

    public synchronized void startHttpServer() {
        // Starting as well as binding keeps the service alive until both stopService and
        // unbindService have run.
        if (!httpServerBound) {
            Intent httpServerService = new Intent();
            httpServerService.setClass(this, HttpServerService.class);
            startService(httpServerService);
            bindService(httpServerService, httpServerConnection, Context.BIND_AUTO_CREATE);
            httpServerBound = true;
        }
    }

    public synchronized void stopHttpServer() {
        // The flag check matters because unbindService on a connection that is not bound throws
        // IllegalArgumentException. Both unbind and stop are needed before the service is
        // destroyed.
        if (httpServerBound) {
            Intent httpServerService = new Intent();
            httpServerService.setClass(this, HttpServerService.class);
            unbindService(httpServerConnection);
            stopService(httpServerService);
            httpServerBound = false;
        }
    }

    public HashMap getClientAppsMap() {
        return clientAppsMap;
    }
    
    public HashMap getClientAppsMapWithoutGcid() {
        return clientAppsMapWithoutGcid;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // instance and startTime are set before the process check, so every process has them,
        // including one whose name is null or unrecognised.
        instance = this;
        startTime = System.currentTimeMillis();
        CommonUtil.markStartTime();
        String currentProcess = CommonUtil.getProcessName(this);
        
        CommonUtil.log("XLMarketApplication", "onCreate:" + currentProcess);
        
        // A null name, or any name other than the three below, gets no further setup.
        if(currentProcess != null)
        {
        	if(currentProcess.equals("com.cyvolio.appmarket"))
            {
        		CommonUtil.log("XLMarketApplication", "com.cyvolio.appmarket" + "," + this);
            	createMainProcess();
            }
        	else if(currentProcess.equals("com.cyvolio.appmarket.pushmessage"))
            {
        		CommonUtil.log("XLMarketApplication", "com.cyvolio.appmarket.pushmessage" + "," + this);
        		DelayedPushStartHandler delayedPushStartHandler = new DelayedPushStartHandler(this);
        		// Setup in the pushmessage process is deferred by 3000 ms, and the handler ignores
        		// the message code 0.
        		delayedPushStartHandler.sendEmptyMessageDelayed(0, 3000);
            }       	
        	else if(currentProcess.equals("com.cyvolio.appmarket.floatwindow")) {
        		Log.d("XLMarketApplication", "com.cyvolio.appmarket.floatwindow" + "," + this);
        		// The floatwindow process only creates the screen-state monitor and the
        		// float-window controller, and runs nothing from the main startup.
        		ScreenStateMonitor.createInstance(this);
        		FloatWindowController.createInstance(this);
        	}
        }
        
    }
    
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Low-memory signals are passed on only to ThumbnailManager.
        ThumbnailManager.getInstance().onLowMemory();
    }
    
    @Override
    public void onTerminate()
    {
        // Cleanup runs before super.onTerminate(). Android does not call onTerminate on production
        // devices, so the main-process teardown happens in exitApp.
        SettingController.getInstance().unregisterReceiver();
        PushUpdateMessageManager.getInstance().stopDispatch();
        super.onTerminate();
    }
}
