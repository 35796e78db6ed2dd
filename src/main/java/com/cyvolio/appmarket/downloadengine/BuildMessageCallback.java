/*
 * Routes build messages to the engine by what code. Code 512 calls checkAndBuildApkIfNecessary and
 * 513 calls rebuildApk, each with the TaskInfo carried in msg.obj; every other code is ignored.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Message;

import com.cyvolio.appmarket.util.MessageCallback;

/**
 * APK构建线程消息处理
 */
class BuildMessageCallback implements MessageCallback {
    final DownloadEngine engine ;
    BuildMessageCallback(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // msg.obj must be a TaskInfo for both codes, or the cast throws ClassCastException.
            case 512:
                engine.checkAndBuildApkIfNecessary((TaskInfo) msg.obj);
                break;
            case 513:
                engine.rebuildApk((TaskInfo) msg.obj);
                break;
            default:
                break;
        }
    }
}
