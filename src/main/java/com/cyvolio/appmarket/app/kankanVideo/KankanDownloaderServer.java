/*
 * Retries the Kankan download in the background. Three minutes after creation, and then every six
 * hours, mTimerHandler checks whether Kankan is missing and the network type is 1. If so, it
 * attaches a logging listener to its own KankanDownloader and starts a download. A connectivity
 * receiver adds an extra check one minute after a switch to network type 1. It ignores changes
 * reported in the first 20 seconds of app uptime.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.NetworkUtil;

/**
 * 看看下载服务 
 */
public class KankanDownloaderServer {
    private static final String TAG = "KankanDownloaderServer";
    private static KankanDownloaderServer sInstance = null;
    /**
     * Delays in milliseconds: 3 minutes before the first check and 6 hours between later checks.
     */
    private static final int DOWNLOAD_INTERVAL_BEGIN = 3 * 60 * 1000;
    private static final int DOWNLOAD_INTERVAL_DEFAULT = 6 * 60 * 60 * 1000;

    KankanDownloader mKankanDownloader;
    
    Context mContext;

    /**
     * Only logs state and progress. Setting it also means a successful download does not open the
     * installer on its own.
     */
    KankanDownloader.OnDownloadKankanListener listener = new KankanDownloader.OnDownloadKankanListener() {

        @Override
        public void onStateChanged(int state, String kankanPath) {
            CommonUtil.log(TAG, "onStateChanged : state = " + state
                    + ", kankanPath = " + kankanPath);
        }

        @Override
        public void onProgressChanged(int progress) {
            CommonUtil.log(TAG, "onProgressChanged : progress = " + progress);
        }
    };

    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KankanDownloaderServer(context);
        }
    }

    public static KankanDownloaderServer getInstance() {
        return sInstance;
    }

    /**
     * Construction schedules the first check and registers the receiver, so creating the instance
     * is enough to start the whole cycle.
     */
    private KankanDownloaderServer(Context context) {
        mContext = context;
        mKankanDownloader = new KankanDownloader(mContext);

        mTimerHandler.sendEmptyMessageDelayed(0, DOWNLOAD_INTERVAL_BEGIN);

        // 设定监听网络改变
        registerReceiver();
    }

    Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // handleMessage ignores message.what, so the receiver's message 99 runs the same check
            // as the periodic message 0.
            if(!KankanUtil.isInstallKankan(mContext)) {
                // 网络类型1表示WIFI
                if (NetworkUtil.getNetworkType(CommonUtil.getAppContext()) == 1) {
                    mKankanDownloader.setDownloadKankanListener(listener);
                    mKankanDownloader.downloadKankan();
                }
            }
            
            // Removes any pending message 0 before rescheduling, so only one periodic check is
            // ever queued, six hours after the most recent check.
            mTimerHandler.removeMessages(0);
            mTimerHandler.sendEmptyMessageDelayed(0, DOWNLOAD_INTERVAL_DEFAULT);
        }

    };

    /**
     * 设定监听网络改变
     */
    private void registerReceiver() {
        if (mContext != null) {
            NetworkChangeReceiver networkStateReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver is registered on mContext and is never unregistered here, so it stays
            // active for the life of that context.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            mContext.registerReceiver(networkStateReceiver, filter);
        }
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtil.log(TAG, "Network is changed!");

            // 应用启动后20秒内的网络改变事件忽略
            if (XLMarketApplication.getInstance().getElapsedTime() < 20 * 1000) {
                CommonUtil.log(TAG, "ignore network change, as start app!");
                return;
            }

            if (NetworkUtil.getNetworkType(CommonUtil.getAppContext()) == 1) {
                // Dropping any pending 99 first means repeated connectivity broadcasts lead to a
                // single check, one minute after the last one.
                mTimerHandler.removeMessages(99);
                CommonUtil.log(TAG, "in wifi!");
                mTimerHandler.sendEmptyMessageDelayed(99, 60 * 1000);
            }
        }
    };

}
