/*
 * Runs the engine's work loop on the thread "de". It prepares a Looper, builds mWorkHandler,
 * queues code 1000 if mShouldStartEngine is set, then loops.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Looper;

import com.cyvolio.appmarket.util.WeakMessageHandler;

class MessageThread extends Thread {
    final DownloadEngine engine ;

    public MessageThread(DownloadEngine engine) {
        super("de");
        this.engine = engine ;
    }

    @Override
    public void run() {
        Looper.prepare(); // 创建Looper
        // 创建引擎工作Handler
        synchronized (engine.mWorkHandlerTag) {
            engine.mWorkHandler = new WeakMessageHandler(engine.mWorkListener);
            // 需要启动引擎时发送初始化消息
            if (engine.mShouldStartEngine) {
                engine.mWorkHandler.obtainMessage(1000, engine.mInitWhat, 0, null)
                                .sendToTarget();
            }
        }
        Looper.loop(); // 开始消息循环
    }

    @Override
    public void start() {
        super.start();
    }
}
