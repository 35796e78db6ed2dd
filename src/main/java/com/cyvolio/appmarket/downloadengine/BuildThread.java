/*
 * Named HandlerThread "buildThread" that holds its engine; its start override adds nothing beyond
 * HandlerThread's own start.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.HandlerThread;

class BuildThread extends HandlerThread {
    final DownloadEngine engine ;
    public BuildThread(DownloadEngine engine) {
        super("buildThread");
        this.engine = engine ;
    }

    @Override
    public void start() {
        super.start();
    }
}
